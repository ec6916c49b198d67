/*
 * Runs a three-reel slot machine screen where the player picks a bet, spins by dragging the arm or
 * tapping the tip image, and is paid from where the reels stop. Credits and bet are saved on every
 * change and reloaded in onCreate. startSpinning charges the bet and starts a Timer that posts
 * scrollReel to the main-thread Handler every 40 ms. armReleased starts a countdown that slows the
 * reels one after another. When all three have stopped, spinningEnded stops the timer, sends the
 * reel positions to WinCalc, lights the paying lines and credits the win.
 */
package net.prirolix.slotmachine.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.util.AudioClip;
import com.util.UtilFunctions;

import java.util.Timer;
import java.util.TimerTask;

import net.prirolix.Constants;
import net.prirolix.activities.BaseAdsActivity;
import net.prirolix.slotmachine.R;
import net.prirolix.slotmachine.WinCalc;

public class ZPlayActivity extends BaseAdsActivity {

    /**
     * True from startSpinning until spinningEnded; while set, the tip tap and a fresh arm grab
     * cannot start another spin.
     */
    private boolean spinning;
    /**
     * Cleared by startSpinning and set by armReleased; the reels only begin slowing after release
     * sets spinningCycles to 60.
     */
    private boolean released = true;
    private ImageView reel1;
    private ImageView reel2;
    private ImageView reel3;
    private ImageView lineBet1;
    private ImageView lineBet2;
    private ImageView lineBet3;
    private ImageView lineBet4;
    private ImageView lineBet5;
    private Button btnBetOne;
    private Button btnBetMore;
    private Button btnBetMax;
    private ImageView btnSound;
    private ImageView imgTip;
    private ImageView imgArm;
    private TextView txtCredits;
    private TextView txtBet;
    private TextView txtWin;

    /**
     * Set only by an ACTION_DOWN within the top 40 px of the arm while idle; only while set do
     * MOVE events animate the arm or start a spin.
     */
    private boolean handleCanMove;

    private FrameLayout _adPlayLayout;

    /**
     * Capped at 5 by setBet; every button and menu path passes at least 1.
     */
    int _bet;
    int _credits;
    /** The bet charged for the spin under way; bet changes during the spin count from the next. */
    int _spinBet;

    /**
     * Run directly on the UI thread, or posted through _h by the auto-hide thread, since views may
     * only be touched on the main thread.
     */
    private Runnable hideBetLines = new Runnable() {

        @Override
        public void run() {
            lineBet1.setVisibility(View.INVISIBLE);
            lineBet2.setVisibility(View.INVISIBLE);
            lineBet3.setVisibility(View.INVISIBLE);
            lineBet4.setVisibility(View.INVISIBLE);
            lineBet5.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.z_play);

        // Multiplies each positive win in setWinnings.
        _difficultyBonus = getDifficultyBonus(this);

        initAd(R.id.adPlayLayout);
        _adPlayLayout = (FrameLayout) findViewById(R.id.adPlayLayout);

        ImageView img = (ImageView) findViewById(R.id.ImageView01);
        img.setImageResource(getResources().getIdentifier("background", "drawable", getPackageName()));

        txtCredits = (TextView) findViewById(R.id.txtCredits);
        txtBet = (TextView) findViewById(R.id.txtBet);
        txtWin = (TextView) findViewById(R.id.txtWin);

        reel1 = (ImageView) findViewById(R.id.reel1);
        reel2 = (ImageView) findViewById(R.id.reel2);
        reel3 = (ImageView) findViewById(R.id.reel3);
        // start each reel on a random symbol
        reel1.scrollBy(0, (Constants.rand.nextInt(WinCalc.STRIP_LENGTH) * REEL_IMG_HEIGHT));
        reel2.scrollBy(0, (Constants.rand.nextInt(WinCalc.STRIP_LENGTH) * REEL_IMG_HEIGHT));
        reel3.scrollBy(0, (Constants.rand.nextInt(WinCalc.STRIP_LENGTH) * REEL_IMG_HEIGHT));

        lineBet1 = (ImageView) findViewById(R.id.lineBet1);
        lineBet2 = (ImageView) findViewById(R.id.lineBet2);
        lineBet3 = (ImageView) findViewById(R.id.lineBet3);
        lineBet4 = (ImageView) findViewById(R.id.lineBet4);
        lineBet5 = (ImageView) findViewById(R.id.lineBet5);

        btnBetOne = (Button) findViewById(R.id.btnBetOne);
        btnBetMore = (Button) findViewById(R.id.btnBetMore);
        btnBetMax = (Button) findViewById(R.id.btnBetMax);
        btnSound = (ImageView) findViewById(R.id.btnSound);
        btnBetOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBet(1, true);
            }

        });

        btnBetMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Repeated taps stop at 5 because setBet caps the value; the bet does not wrap
                // back to 1.
                setBet(_bet + 1, true);
            }

        });

        btnBetMax.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBet(5, true);
            }

        });

        btnSound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                muteStateClick();
            }

        });

        refreshMuteState();

        imgTip = (ImageView) findViewById(R.id.imgTip);
        imgTip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap starts and releases in one step, so the 60-tick countdown begins at once.
                if (!spinning) {
                    hideBetLines.run();
                    startSpinning();
                    armReleased();
                }
            }

        });

        imgArm = (ImageView) findViewById(R.id.imgArm);
        imgArm.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                // Y is relative to the arm view; the thresholds below are in those pixels.
                int ty = (int) e.getY();
                int action = e.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    imgArm.setImageResource(R.drawable.arm_anim1);
                    handleCanMove = false;
                }
                // During an unreleased spin, lifting the finger or dragging back above 240 px lets
                // the arm go and starts the slowdown.
                if (((!released) && (action == MotionEvent.ACTION_UP))
                        || ((!released) && (action == MotionEvent.ACTION_MOVE) && (ty < 240))) {
                    armReleased();
                    imgArm.setImageResource(R.drawable.arm_anim1);
                    handleCanMove = false;
                }
                if ((!spinning) && (action == MotionEvent.ACTION_DOWN) && (ty < 40)) {
                    handleCanMove = true;
                    hideBetLines.run();
                }
                // startSpinning sets spinning, so this block stops running after the first move
                // past 240 px and a drag starts at most one spin.
                if (((!spinning) && (handleCanMove) && (action == MotionEvent.ACTION_MOVE))) {
                    // The arm frame follows the finger; for example ty = 150 passes the 130 test
                    // and shows arm_anim5.
                    if (ty > 240) {
                        imgArm.setImageResource(R.drawable.arm_anim9);
                        startSpinning();
                    } else if (ty > 220) {
                        imgArm.setImageResource(R.drawable.arm_anim8);
                    } else if (ty > 190) {
                        imgArm.setImageResource(R.drawable.arm_anim7);
                    } else if (ty > 160) {
                        imgArm.setImageResource(R.drawable.arm_anim6);
                    } else if (ty > 130) {
                        imgArm.setImageResource(R.drawable.arm_anim5);
                    } else if (ty > 100) {
                        imgArm.setImageResource(R.drawable.arm_anim4);
                    } else if (ty > 70) {
                        imgArm.setImageResource(R.drawable.arm_anim3);
                    } else if (ty > 45) {
                        imgArm.setImageResource(R.drawable.arm_anim2);
                    } else {
                        imgArm.setImageResource(R.drawable.arm_anim1);
                    }
                }
                // The event is always consumed so that later MOVE and UP events keep coming to
                // this listener.
                return true;
            }
        });

        // The first run starts with 100 credits and a bet of 1; the bet lines are not flashed on
        // load.
        setCredits(UtilFunctions.loadSettingsInt(this, "CREDITS", 100));
        setBet(UtilFunctions.loadSettingsInt(this, "BET", 1), false);

    }

    /**
     * Toggles the stored mute state, then redraws the icon from that state.
     */
    protected void muteStateClick() {
        AudioClip.MuteOrUnmute(this);
        refreshMuteState();
    }

    protected void refreshMuteState() {
        if (AudioClip.MuteStateLoad(this)) {
            btnSound.setBackgroundResource(R.drawable.sound_off);
        } else {
            btnSound.setBackgroundResource(R.drawable.sound_on);
        }
    }

    /**
     * Saves every change and sets no floor; a negative balance is handled in spinningEnded.
     */
    private void setCredits(int newCredits) {
        _credits = newCredits;
        txtCredits.setText(_credits + "");
        UtilFunctions.saveSettingsInt(this, "CREDITS", _credits);
    }

    private void setBet(int newBet, boolean showLines) {
        _bet = (newBet > 5 ? 5 : newBet);
        txtBet.setText(_bet + "");
        UtilFunctions.saveSettingsInt(this, "BET", _bet);

        if (showLines) {
            hideBetLines.run();
            if (_bet > 4) {
                lineBet5.setVisibility(View.VISIBLE);
            }
            if (_bet > 3) {
                lineBet4.setVisibility(View.VISIBLE);
            }
            if (_bet > 2) {
                lineBet3.setVisibility(View.VISIBLE);
            }
            if (_bet > 1) {
                lineBet2.setVisibility(View.VISIBLE);
            }
            if (_bet > 0) {
                lineBet1.setVisibility(View.VISIBLE);
            }

            // Interrupting the earlier thread ends its sleep with an exception, which skips its
            // hide, so only the newest timer clears the lines.
            if (_autoHideLines != null) {
                _autoHideLines.interrupt();
            }
            _autoHideLines = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        _h.post(hideBetLines);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            });
            _autoHideLines.start();
        }
    }

    /**
     * Adds a bonus to a positive win. With a bonus of 0.1, a win of 5 gives toAdd 0.5, which adds
     * 1 to make 6; a win of 20 gives 2.0 to make 22. A bonus of 0 leaves the win as it is.
     */
    private void setWinnings(int win) {
        if (win > 0) {
            double toAdd = (_difficultyBonus * win);
            if ((toAdd > 0) && (toAdd < 1.0)) {
                win++;
            } else {
                win = win + (int) toAdd;
            }
        }
        // The credits and the Win display both show the amount after the bonus.
        setCredits(_credits + win);
        txtWin.setText(win + "");
    }

    private Thread _autoHideLines;
    private double _difficultyBonus = 0;

    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.add(0, 1, 0, R.string.bet_one);
        menu.add(0, 2, 0, R.string.bet_more);
        menu.add(0, 3, 0, R.string.bet_max);
        menu.add(0, 4, 0, R.string.mute_unmute);

        return result;
    }

    /**
     * Item ids 1 to 4 match the ids given in onCreateOptionsMenu and mirror the three bet buttons
     * and the sound button.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 1:
                setBet(1, true);
                break;
            case 2:
                setBet(_bet + 1, true);
                break;
            case 3:
                setBet(5, true);
                break;
            case 4:
                muteStateClick();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ticks left in the slowdown countdown; decremented once per timer tick.
     */
    int spinningCycles = 120;
    final int MIN_SPIN_SPEED = 10;
    /**
     * Height in pixels of one reel symbol; scroll offset divided by this gives the symbol index.
     */
    final int REEL_IMG_HEIGHT = 47;
    /**
     * Speeds are pixels scrolled per 40 ms tick; 0 marks a reel that has stopped.
     */
    int reel1Speed = 21;
    int reel2Speed = 21;
    int reel3Speed = 21;
    Handler _h = new Handler();

    protected void startSpinning() {
        pullHandle.play();
        // The bet is taken before the outcome is known; any win is added back in spinningEnded.
        setCredits(_credits - _bet);
        _spinBet = _bet;
        _adPlayLayout.setVisibility(View.GONE);
        spinning = true;
        released = false;
        // A very large value keeps every reel at full speed until the arm is released.
        spinningCycles = 9999999;
        // Reel 1 runs at 30 to 39 px per tick, reel 2 at 33 to 42 and reel 3 at a fixed 39.
        reel1Speed = Constants.rand.nextInt(10) + 30;
        reel2Speed = Constants.rand.nextInt(10) + 33;
        reel3Speed = 39;
        // spinningEnded nulls the timer, so a new one is created for each spin and never doubled.
        if (_spinTimer == null) {
            _spinTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the reel work is posted to the
                    // main-thread Handler.
                    _h.post(scrollReel);
                }
            };
            _spinTimer = new Timer();
            _spinTimer.schedule(_spinTask, 0, 40);
        }
    }

    private Timer _spinTimer;
    private TimerTask _spinTask;

    private Runnable scrollReel = new Runnable() {

        @Override
        public void run() {
            // After release (60 ticks), reel 1 starts slowing at tick 21, reel 2 at tick 41 and
            // reel 3 at tick 61, each by 1 px per tick down to MIN_SPIN_SPEED.
            if ((spinningCycles < 40) && (reel1Speed > MIN_SPIN_SPEED)) {
                reel1Speed--;
            }
            if ((spinningCycles < 20) && (reel2Speed > MIN_SPIN_SPEED)) {
                reel2Speed--;
            }
            if ((spinningCycles < 0) && (reel3Speed > MIN_SPIN_SPEED)) {
                reel3Speed--;
            }
            
            // A stopped reel has speed 0, which is never decremented and scrolls by 0, so it stays
            // put and its stop sound plays only once.
            if (scrollReel(reel1, reel1Speed)) {
                reel1Speed = 0;
                stopped.play();
            }
            if (scrollReel(reel2, reel2Speed)) {
                reel2Speed = 0;
                stopped.play();
            }
            if (scrollReel(reel3, reel3Speed)) {
                reel3Speed = 0;
                stopped.play();
            }
            
            spinningCycles--;
            
            // The spin ends only when all three reels have stopped.
            if ((reel1Speed == 0) && (reel2Speed == 0) && (reel3Speed == 0)) {
                spinningEnded();
            }
        }
        
        // Returns true when the reel has snapped to a symbol boundary. At scrollY 130, 130 % 47 =
        // 36 leaves 11 px, so it moves 10 to 140; then 140 % 47 = 46 leaves 1 px, so it moves 1 to
        // 141 = 3 * 47 and stops. An exact boundary gives 47 and moves on.
        private boolean scrollReel(ImageView reel, int spinBy){
            boolean stopSpinning = false;
            // at minimum speed, stop once the reel lands on a symbol boundary
            if (spinBy == MIN_SPIN_SPEED) {
                int scrolledY = reel.getScrollY();
                int toComplete = REEL_IMG_HEIGHT - (scrolledY % REEL_IMG_HEIGHT);
                if (toComplete < spinBy) {
                    reel.scrollBy(0, toComplete);
                    stopSpinning = true;
                } else {
                    reel.scrollBy(0, spinBy);
                }
            } else {
                reel.scrollBy(0, spinBy);
            }
            int scrolledY = reel.getScrollY();
            // 1880 is 40 symbol heights, so wrapping keeps the offset aligned to the same symbol;
            // stopped offsets give indexes 0 to 40.
            if (scrolledY > 1880) {
                reel.scrollTo(0, scrolledY - 1880);
            }
            return stopSpinning;
        }
    };

    /**
     * Starts the slowdown countdown and logs the symbol index each reel shows at release.
     */
    private void armReleased() {
        released = true;
        spinningCycles = 60;
        Log.d("R1LET", (reel1.getScrollY() / REEL_IMG_HEIGHT) + "");
        Log.d("R2LET", (reel2.getScrollY() / REEL_IMG_HEIGHT) + "");
        Log.d("R3LET", (reel3.getScrollY() / REEL_IMG_HEIGHT) + "");
    }

    @Override
    protected void onDestroy() {
        // A spin left running would keep ticking into the closed screen.
        if (_spinTimer != null) {
            _spinTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The null check makes this run once per spin, even if ticks already posted to _h arrive after
     * the timer is cancelled.
     */
    private void spinningEnded() {
        if (_spinTimer != null) {
            Log.d("R1END", (reel1.getScrollY() / REEL_IMG_HEIGHT) + "");
            Log.d("R2END", (reel2.getScrollY() / REEL_IMG_HEIGHT) + "");
            Log.d("R3END", (reel3.getScrollY() / REEL_IMG_HEIGHT) + "");
            _adPlayLayout.setVisibility(View.VISIBLE);
            _spinTimer.cancel();
            _spinTimer.purge();
            _spinTask.cancel();
            _spinTimer = null;
            spinning = false;
            // Uses the bet taken at spin start and the symbol index of each reel; the result holds
            // one payout per bet line, indexes 0 to 4.
            int[] win = WinCalc.calculateWinnings(_spinBet,
                    new int[]{reel1.getScrollY() / REEL_IMG_HEIGHT, reel2.getScrollY() / REEL_IMG_HEIGHT,
                            reel3.getScrollY() / REEL_IMG_HEIGHT});
            if (win[0] > 0) {
                lineBet1.setVisibility(View.VISIBLE);
            }
            if (win[1] > 0) {
                lineBet2.setVisibility(View.VISIBLE);
            }
            if (win[2] > 0) {
                lineBet3.setVisibility(View.VISIBLE);
            }
            if (win[3] > 0) {
                lineBet4.setVisibility(View.VISIBLE);
            }
            if (win[4] > 0) {
                lineBet5.setVisibility(View.VISIBLE);
            }

            int totalWin = 0;
            for (int i = 0; i < win.length; i++) {
                totalWin += win[i];
            }

            // The sound is chosen from the total before the bonus; for example 45 plays the medium
            // win sound.
            if (totalWin > 99) {
                winHigh.play();
            } else if (totalWin > 30) {
                winMedium.play();
            } else if (totalWin > 0) {
                winLow.play();
            }
            setWinnings(totalWin);
            // Only a balance below zero is reset to 30 with an alert; a balance of exactly 0 is
            // left as is.
            if (_credits < 0) {
                setCredits(30);
                UtilFunctions.ShowAlert(this, getString(R.string.out_of_credits_head), String.format(
                        getString(R.string.out_of_credits_body), 30), getString(R.string.out_of_credits_button), null);
            }

        }

    }

}
