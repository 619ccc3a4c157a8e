/*
 * Plain holder for an app entry's name, label and icon; only name and icon have getters.
 */
package com.dravanix.db.entity;

import android.graphics.drawable.Drawable;

public class AppEntry {  
    
    public String name = "";  
    public String label = "";  
    public Drawable icon = null;  
      
    public String getName() {  
        return name;  
    }  
      
    public Drawable getIcon() {  
        return icon;  
    }  
}
