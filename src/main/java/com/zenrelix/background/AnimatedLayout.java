/*
 * Fills the layout with 8 to 14 randomly placed bokeh images that drift slowly back and forth, but
 * only on devices that pass the API level and heap check. The constructor reads the screen size
 * and starts the first run. Hiding the window ends the animator set and empties the image
 * container, and showing it again rebuilds everything through Animate. changePosition shifts the
 * whole container by a given offset. The static screen size and the running flag are the state
 * these paths share.
 */
package com.zenrelix.background;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.zenrelix.callu.R;
import com.zenrelix.lib.util.ScreenConfiguration;

import java.util.ArrayList;
import java.util.Random;

public class AnimatedLayout extends RelativeLayout {
    private static String TAG = "AnimatedLayout";
    private static int MIN_BUBBLES = 8;
    private static int MAX_BUBBLES = 14;
    private static int MIN_DURATION = 30;
    private static int MAX_DURATION = 90;
    /**
     * width and height are static, so every instance shares the last measured screen size. Zero
     * means no size has been read yet, which blocks restarting in onWindowVisibilityChanged.
     */
    private static int width = 0;
    private static int height = 0;

    /**
     * Animate picks from these with randomInt(1, res.length) - 1, so adding an entry widens the
     * choice with no other change.
     */
    private int[] res = {
            R.drawable.bokeh,
            R.drawable.bokeh4,
            R.drawable.bokeh5,
            R.drawable.bokeh6
    };
    private int imageCount = 0;
    /**
     * Holds the set built by the latest Animate call, so a hide event can end it.
     */
    AnimatorSet animatorSet;

    private Context c;
    
    /**
     * Recreated on every Animate call; changePosition moves it so all images shift together.
     */
    RelativeLayout rootChild;

    public AnimatedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        c = context;
        // Animate only on API 14+ devices with at least 65 MB of heap
        long max = Runtime.getRuntime().maxMemory() / 1048576;
        if (Build.VERSION.SDK_INT>13 && max >= 65) {
        	// Set before Animate so a visibility callback arriving right afterwards does not start
        	// a second run.
        	animationRunning = true;
        	getScreenSize();
        	Animate();
         } else {
         	// With active false, onWindowVisibilityChanged and changePosition do nothing, so the
         	// layout stays empty.
         	active = false;
        }
        
    }
    
   /**
    * Result lies in min..max inclusive: for (8, 14), nextInt(7) gives 0..6 and adding 8 gives
    * 8..14. max must not be below min, because nextInt needs a positive bound.
    */
   private int randomInt(int min, int max) {
       Random r= new Random();
       return r.nextInt((max -min) + 1)+min;
   }

    private void getScreenSize() {

    	Point size = ScreenConfiguration.getDisplaySize(c);
        width = size.x;
        height = size.y;
    }

    /**
     * posx and posy hold the container translation captured on the first changePosition call and
     * serve as its fixed base.
     */
    boolean firsttime = true;
    int posx;
    int posy;
    boolean active = true;
    boolean animationRunning = false;
    @Override
    protected void onWindowVisibilityChanged(int changedView) {
        super.onWindowVisibilityChanged(changedView);
        if (active) {
          // Restarts only when visible, once a screen size is known, and when no run is active.
          if (changedView == View.VISIBLE && width > 0) {
              if (!animationRunning) {
            	  animationRunning = true;
                  Animate();
              }
          } else if (changedView == View.INVISIBLE ||
                      changedView == View.GONE)    {
        	  
        	  // Clearing the flag lets the next VISIBLE event build a fresh set.
        	  animationRunning = false;
              if (animatorSet != null) {
                  animatorSet.end();
              }
              clearAnimation();
              if (rootChild != null) {
              	// Drops the old images so the rebuilt run starts with new random ones.
              	rootChild.removeAllViews();
              }
              
          }
        }
    }

    /**
     * Offsets the container from its stored base by Percent pixels horizontally and 1.5 times that
     * vertically. For example, Percent 20 with base (0, 0) gives (20, 30). Each call replaces the
     * offset rather than adding to it.
     */
    public void changePosition(float Percent) {

        if (active) {     	
	        if (firsttime) {
	            firsttime = false;
	            posx = (int)ViewHelper.getTranslationX(rootChild);
	            posy = (int)ViewHelper.getTranslationY(rootChild);
	        }
	
	        if (rootChild != null) {           
	            ViewHelper.setTranslationX(rootChild, posx + Percent);
	            ViewHelper.setTranslationY(rootChild,(float) (posy + Percent * 1.5));
	        }
        }
    }

    private ImageView[] anims;

    private void Animate() {
        // Picks between 8 and 14 images for this run.
        imageCount = randomInt(MIN_BUBBLES, MAX_BUBBLES);
        anims = new ImageView[imageCount];
        animatorSet = new AnimatorSet();
        rootChild = new RelativeLayout(c);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                              RelativeLayout.LayoutParams.MATCH_PARENT);
        rootChild.setLayoutParams(params);
        addView(rootChild);
        // Two animators per image, one for X and one for Y.
        ArrayList<Animator> animations = new ArrayList<Animator>(imageCount * 2);
        for (int i = 0; i < imageCount; i++) {
            anims[i] = new ImageView(c);
            int randomResource = randomInt(1, res.length) - 1;
            anims[i].setImageResource(res[randomResource]);
            // These locals shadow the fields, so random start spots never change the base that
            // changePosition uses.
            int posx = randomInt(0, width);
            int posy = randomInt(0, height);
            ViewHelper.setTranslationX(anims[i], posx);
            ViewHelper.setTranslationY(anims[i], posy);
            rootChild.addView(anims[i]);

            // Runs from the start spot toward a random point between 0 and that spot, for example
            // 600 to 250, so each image drifts left and up. REVERSE with INFINITE swings it back
            // and forth endlessly.
            ValueAnimator valueAnimatorX = ObjectAnimator.ofFloat(anims[i],"translationX", posx, randomInt(0, posx));
            valueAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
            // A whole number of seconds from 30 to 90, converted to milliseconds. X and Y draw
            // their durations separately, so the two axes rarely stay in step.
            valueAnimatorX.setDuration(randomInt(MIN_DURATION,MAX_DURATION)*1000);
            animations.add(valueAnimatorX);

            ValueAnimator valueAnimatorY = ObjectAnimator.ofFloat(anims[i], "translationY", posy, randomInt(0, posy));
            valueAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimatorY.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimatorY.setDuration(randomInt(MIN_DURATION, MAX_DURATION) * 1000);
            animations.add(valueAnimatorY);
        }
        // All animators start together as one set, which lets end() stop every image at once.
        animatorSet.playTogether(animations);
        animatorSet.start();
    }
}
