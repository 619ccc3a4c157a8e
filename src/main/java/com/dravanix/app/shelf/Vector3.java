/*
 * Holds three floats for the pick ray; scale and subtract return new vectors, while normalize
 * changes this one in place.
 */
package com.dravanix.app.shelf;

/**
 * Three-component vector
 * for OpenGL
 * 
 */
public class Vector3
{
	float xCoord;
	float yCoord;
	float zCoord;
	
	public Vector3()
	{}
	
	public Vector3(float x, float y, float z)
	{
		xCoord = x;
		yCoord = y;
		zCoord = z;
	}
	
	public Vector3 scale(float s)
	{
		return new Vector3(xCoord * s, yCoord * s, zCoord * s);
	}
	
	public Vector3 subtract(Vector3 v)
	{
		return new Vector3(xCoord - v.xCoord, yCoord - v.yCoord, zCoord - v.zCoord);
	}
	
	/**
	 * 向量归一(单位向量)
	 * 
	 * 向量除以向量的模，得到单位向量
	 */
	public void normalize()
	{
		// A zero-length vector divides 0 by 0, so every component becomes NaN.
		float len = length();
		xCoord /= len;
		yCoord /= len;
		zCoord /= len;
	}
	
	/**
	 * 向量的模：向量的欧氏距离/向量的长度
	 * sqrt(x*x + y*y + z*z)
	 */
	public float length()
	{
		return (float) Math.sqrt(xCoord * xCoord + yCoord * yCoord + zCoord * zCoord);
	}
}
