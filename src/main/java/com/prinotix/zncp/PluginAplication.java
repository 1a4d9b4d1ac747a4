/*
 * Abstract Application base; subclasses supply a map of plugin description data.
 */
package com.prinotix.zncp;

import android.app.Application;

import java.util.Map;

public abstract class PluginAplication<K,V> extends Application{
	
	 /** 
     * @return 插件的描述信息
     */  
    abstract public Map<K,V> getDesciption(); 

}
