package com.util;

/**
 * A Runnable that carries one value. The code that runs it sets runnableParam first, and the
 * overriding run() reads it.
 */
public class RunnableWithParam<T> implements Runnable {

	public T runnableParam;

	public RunnableWithParam(T param) {
		runnableParam = param;
	}

	/** Does nothing; subclasses override it and may call super.run(). */
	@Override
	public void run() {
	}
}
