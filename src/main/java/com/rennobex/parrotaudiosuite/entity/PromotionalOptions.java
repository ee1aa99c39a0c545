package com.rennobex.parrotaudiosuite.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.xmlparser.Promotional;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * Process-wide holder of promotion state. The picture path, show count and connection counters are
 * saved to the default SharedPreferences and mirrored in fields. numBGFG, isUpdating and isEnabled
 * live only in memory and are reset each time the singleton is built.
 */
public class PromotionalOptions {

	private static volatile PromotionalOptions instance = null;

	// Num change for the BF/FG parameter in the app
	private int numBGFG;
	// Num times zik connected
	private int numZikConnected;
	// Num times zikmu connected
	private int numZikmuConnected;

	
	
	// XML file name with promotion
	public final static String PROMO_XML = "audiosuite_promo.xml";
	
	// Promotional advertising
	Promotional promo;
	
	// Path to downoladed resource image
	String promoPicPath;
	// Num times it been shown to the user
	private int numPromoShowed;
	// Flag to determine if it currently promotion available to user
	boolean isEnabled;
	// Flag that determine is update performed now
	boolean isUpdating;
	// Get current context
	Context mContext;
	
	// Flag that determine promotion for the user is enabled or disabled
	private boolean isEnabledByUser;

	/**
	 * Private constructor to prevent instantiation.
	 */
	private PromotionalOptions(Context context) {
		mContext = context;
		init();
	}

	/**
	 * Singleton, create if was not created.
	 * 
	 * @param context
	 *            which used for creation
	 * @return PromotionalOptions instance.
	 */
	public static synchronized PromotionalOptions getInstance(final Context context) {
		// Synchronized so two threads cannot build two instances. The first caller's context is
		// kept for the life of the instance, and contexts passed later are ignored.
		if (instance == null) {
			instance = new PromotionalOptions(context);
		}
		return instance;
	}
	
	/**
	 * Loads stored counters, picture path and the saved promotion.
	 */
	private void init(){
		isEnabledByUser = AppConfig.isPromoEnabled(mContext);
		// Starts true no matter what the user chose; the user's choice is read separately into
		// isEnabledByUser.
		isEnabled = true;
		isUpdating = false;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// These keys must match the ones the setters write. A null path means no picture has been
		// saved yet.
		promoPicPath = sp.getString("promo_pic_path", null);
		numPromoShowed = sp.getInt("num_promo_showed", 0);
		
		numZikConnected = sp.getInt("num_zik_connected", 0); 
		numZikmuConnected = sp.getInt("num_zikmu_connected", 0);
		
		// For the starting must be 0 
		numBGFG=0;
		
		// promo stays null when the file is absent or unreadable. Any exception from opening,
		// reading or casting is swallowed, so a missing or incompatible file just means there is
		// no promotion.
		promo = null;
		// Try to read if file is for stored
		try (FileInputStream fis = mContext.openFileInput(PROMO_XML)) {
			// Despite its name, PROMO_XML is read as a Java-serialized Promotional object.
			ObjectInputStream obj = new ObjectInputStream(fis);
			promo = (Promotional) obj.readObject();
			fis.close();
		} catch (Exception e) {
			// do nothing
		}
	}
	
	
	/**
	 * Get promo object
	 * @return
	 */
	public Promotional getPromo() {
		return promo;
	}


	/**
	 * Set promo object
	 * @param promo
	 */
	public void setPromo(Promotional promo) {
		this.promo = promo;
	}


	/**
	 * Get local image path 
	 * @return
	 */
	public String getPromoPicPath() {
		return promoPicPath;
	}

	/**
	 * Check if service is busy with downloading process now
	 * @return isUpdating
	 */
	public boolean isUpdating() {
		// Held in memory only and set back to false by init.
		return isUpdating;
	}

	
	/**
	 * Set flag for the update process now
	 * @param isUpdating
	 */
	public void setUpdating(boolean isUpdating) {
		this.isUpdating = isUpdating;
	}


	/**
	 * @param promoPicPath the promoPicPath to set
	 */
	public void setPromoPicPath(final String promoPicPath) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString("promo_pic_path", promoPicPath);
		// commit() writes synchronously, and the field is updated only after it, so a newly built
		// instance reads the same value back.
		spe.commit();
		this.promoPicPath = promoPicPath;
	}
	
	/**
	 * Method to check if promo is downloaded and ready for use
	 * @return
	 */
	public boolean isPromoDownloaded(){
		// Needs both the parsed promotion and a stored picture path; if either is missing, the
		// promotion does not count as downloaded.
		if(promo==null || promoPicPath==null){
			return false;
		}else {
			return true;
		}
	}

	
	
	/**
	 * @return the numPromoShowed
	 */
	public int getNumPromoShowed() {
		return numPromoShowed;
	}


	/**
	 * @param showned the numPromoShowed to set
	 */
	public void setNumPromoShowed(final int showned) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor spe = sp.edit();
		spe.putInt("num_promo_showed", showned);
		spe.commit();
		this.numPromoShowed = showned;
	}

	/**
	 * @return the numBGFG
	 */
	public int getNumBGFG() {
		return numBGFG;
	}

	/**
	 * @param numBGFg the numBGFG to set
	 */
	public void setNumBGFG (int numBGFg) {
		this.numBGFG = numBGFg;
	}

	/**
	 * @return the numZikConnected
	 */
	public int getNumZikConnected() {
		return numZikConnected;
	}

	/**
	 * @param numZikConnected the numZikConnected to set
	 */
	public void setNumZikConnected(final int numZikConnected) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor spe = sp.edit();
		spe.putInt("num_zik_connected", numZikConnected);
		spe.commit();
		this.numZikConnected = numZikConnected;
	}

	/**
	 * @return the numZikmuConnected
	 */
	public int getNumZikmuConnected() {
		return numZikmuConnected;
	}

	/**
	 * @param numZikmuConnected the numZikmuConnected to set
	 */
	public void setNumZikmuConnected(final int numZikmuConnected) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor spe = sp.edit();
		spe.putInt("num_zikmu_connected", numZikmuConnected);
		spe.commit();
		this.numZikmuConnected = numZikmuConnected;
	}

	
	/**
	 * @return the isEnabled
	 */
	public boolean isEnabled() {
		return isEnabled;
	}

	
	/**
	 * @param isEnabledByUser the isEnabled to set
	 */
	public void setEnabled(final boolean isEnabledByUser) {
		this.isEnabled = isEnabledByUser;
	}



}
