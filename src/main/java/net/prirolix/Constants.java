package net.prirolix;

import android.content.Context;
import android.os.Build;

import com.util.UtilFunctions;

import java.util.Random;

import net.prirolix.slotmachine.R;

/**
 * Settings of this edition: publisher addresses, texts, the secret set and the gallery pictures.
 */
public class Constants {

	public static final Random rand = new Random();

	public static final boolean DIFFICULTY_ALLOW = true;
	public static final String KEY_DIFFICULTY = "DIFFICULTY";
	/** Index of "Normal" in the difficulty list: 0 very easy, 1 easy, 2 normal. */
	public static final int DIFFICULTY_NORMAL = 2;

	public static final String other_dealers_url = "http://slots-publisher.example";

	public static final String email = "support@slots-publisher.example";
	public static final String subject_normal = "Slot machine feedback";

	public static final String share_subject = "A slot machine that unlocks pictures";
	public static final String share_body = "Win credits and unlock pictures: " + other_dealers_url;

	public static final boolean SECRET_ALLOW = true;
	/** Lower case: the entered code is trimmed and lower-cased before it is compared. */
	public static final String SECRET_CODE = "spin4pictures";

	/** The encrypted sign-up data is appended to this; a run or a test may point it elsewhere. */
	public static String SUBSCRIBE_URL = other_dealers_url + "/subscribe.aspx?d=";

	public static final ImageSets SETS_DATA = new ImageSets();

	/** The gallery pictures: 001 to 050 are regular, 051 to 062 form the secret set. */
	public static class ImageSets {

		private static final int SECRET_FIRST = R.drawable.pic_01_051;

		public Integer[] allImageSets() {
			return range(R.drawable.pic_01_001, SECRET_FIRST);
		}

		public Integer[] secretSets() {
			return range(SECRET_FIRST, R.drawable.pic_01_062 + 1);
		}

		private static Integer[] range(int from, int to) {
			Integer[] ids = new Integer[to - from];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = from + i;
			}
			return ids;
		}
	}

	public static boolean froyoOrNewer() {
		return androidMinimum(8);
	}

	public static boolean androidMinimum(int sdk) {
		return Build.VERSION.SDK_INT >= sdk;
	}

	public static String getMoPubPublisherId(Context ctx) {
		return UtilFunctions.getMetaDataSetting(ctx, "prirolix.mopub_id");
	}

	public static boolean getSocialOptIn(Context ctx) {
		return Boolean.parseBoolean(UtilFunctions.getMetaDataSetting(ctx, "prirolix.social_optin"));
	}
}
