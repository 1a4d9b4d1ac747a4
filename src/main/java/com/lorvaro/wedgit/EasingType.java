/*
 * Integer codes that ElasticInterpolator matches to choose its curve.
 */
package com.lorvaro.wedgit;

/**
 * 种类
 * 
 * 
 */
public class EasingType {
	public static final int IN = 0;
	public static final int OUT = 1;
	public static final int INOUT = 2;

}
