/*
 * Gallery adapter over the regular image sets followed by the secret sets, which are included only
 * when SecretSetUnlocked was 1 at construction time. Positions map to drawable resource ids.
 * Whether an image is unlocked is stored in the APP_PREFS shared preferences under the resource's
 * full name, so the state survives restarts. getView shows a lock icon unless that stored flag is
 * 1. unlockImage writes the flag and returns the id.
 */
package net.prirolix.slotmachine;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.prirolix.Constants;

public class ImagesAdapter extends BaseAdapter {

	public static final String SECRET_SET_KEY = "SECRET_SET";
	
	/**
	 * Read only in the constructor, so a later change affects only adapters built afterwards.
	 */
	public static int SecretSetUnlocked = 0;
	
	private final String PREFS_NAME = "APP_PREFS";
	
	private Integer[] _allImageSets;
	private Integer[] _secretSet;
	
    public ImagesAdapter(Context c) {

        _allImageSets = Constants.SETS_DATA.allImageSets();
        if (SecretSetUnlocked == 1) {
        	_secretSet = Constants.SETS_DATA.secretSets();
        } else {
        	_secretSet = new Integer[0];
        }
    }
    
    /**
     * Positions past the regular sets index the secret sets; with 10 regular images, position 12
     * returns _secretSet[2].
     */
    public int getResourceByPosition(int position) {
        return position < _allImageSets.length
                ? _allImageSets[position]
                : _secretSet[position - _allImageSets.length];    	
    }
     
    public int getCount() {
        return _allImageSets.length + _secretSet.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * A fresh item view is inflated on every call; convertView is not reused.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	Context ctx = parent.getContext(); 
    	LayoutInflater inflater = LayoutInflater.from(ctx);
		View v = inflater.inflate(R.layout.gallery_item, null);

		ImageView i = (ImageView)v.findViewById(R.id.gallery_item_img);
		i.setImageResource(getResourceByPosition(position));
    	
        if (isUnlocked(ctx, position)) {
        	v.findViewById(R.id.gallery_item_lock).setVisibility(View.INVISIBLE);
        }
        
        return v;
    }

	
    /**
     * An image counts as unlocked only when its stored value is 1; a missing key reads as 0, which
     * means locked.
     */
    private boolean isUnlocked(Context ctx, int position) {
        
    	int id = getResourceByPosition(position);
        String resourceName = ctx.getResources().getResourceName(id);

        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
        return settings.getInt(resourceName, 0) == 1;
    }
    
    /**
     * Returns -1 for a locked image instead of its resource id.
     */
    public int getImageIfUnlocked(Context ctx, int position) {
        if (isUnlocked(ctx, position)) {
        	return getResourceByPosition(position);	
        } else {
        	return -1;
        }
    }

    /**
     * Stores 1 under the image's resource name and returns its id, so the next getView call hides
     * its lock icon.
     */
    public int unlockImage(Context ctx, int position) {

    	saveSettings(ctx, position, 1);
    	return getResourceByPosition(position);
    }

    private void saveSettings(Context ctx, int position, int lockState) {
    
    	SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        int id = getResourceByPosition(position);
        String resourceName = ctx.getResources().getResourceName(id);
        
        editor.putInt(resourceName, lockState);
        // commit writes synchronously before unlockImage returns.
        editor.commit();        
    }
}
