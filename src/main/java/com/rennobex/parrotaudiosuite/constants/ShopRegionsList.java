/*
 * Translates an upper-case country code into a lowercase shop region code, and unknown codes fall
 * back to the US region.
 */
package com.rennobex.parrotaudiosuite.constants;

import java.util.HashMap;

public class ShopRegionsList {
     /**
      * Built once at class load by MyHashMap's instance initializer. getList hands out this same
      * mutable map, so a caller's put or remove changes later getRegion results.
      */
     private static final HashMap<String, String> region = new MyHashMap();

     public static HashMap<String, String> getList() {
	 return region;
     }
     /**
      * The lookup is exact, so "fr", null or an unlisted "BR" misses and falls back to "us", while
      * "DE" gives "de".
      */
     public static String getRegion(String reg) {
     	String newReg = region.get(reg);
     	if(newReg == null) newReg = region.get("US");
     	return newReg;
     }
     private static class MyHashMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;{

         put("AT", "at");
         put("BE", "be");
         put("CY", "cy");
         put("CZ", "cz");
         put("DK", "dk");
         put("FI", "fi");
         put("FR", "fr");
         put("DE", "de");
         put("GR", "gr");
         put("HU", "hu");
         put("IE", "ie");
         put("IT", "it");
         put("LV", "lv");
         put("LU", "lu");
         put("MT", "mt");
         put("NL", "nl");
         put("NO", "no");
         put("PL", "pl");
         put("ES", "es");
         put("SE", "se");
         put("CH", "ch");
      	 // UK, GB, RU and TR all map to "uk".
      	 put("UK", "uk");
      	 put("RU", "uk");
      	 put("TR", "uk");
      
      	 put("US", "us");
      	 put("CA", "ca");
      	 put("MX", "mx");
      
      	 put("AU", "au");
      	 put("CN", "cn");
      	 put("HK", "hk");
      	 put("JP", "jp");
      	 put("KR", "kr");
      	 put("NZ", "nz");
      	 put("SG", "sg");
      	 put("TW", "tw");
      
      	 put("AE", "ae");
      
      	 put("GB", "uk");
         }
    };
    
}
