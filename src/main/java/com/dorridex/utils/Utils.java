/*
 * Gathers static helpers for hit tests, key code checks, string splitting and date formatting. The
 * date helpers cut up the text of Date.toString, whose fixed layout is "EEE MMM dd HH:mm:ss zzz
 * yyyy", so their character offsets rely on that layout.
 */
package com.dorridex.utils;

import java.util.Date;
import java.util.Vector;

public class Utils
{
	/**
	 * Alignment flags use one bit each, so they can be combined with bitwise OR.
	 */
	public static final int HCENTER = 0x0001;
	public static final int VCENTER = 0x0002;

	public static final int LEFT = 0x0004;
	public static final int RIGHT = 0x0008;
	public static final int TOP = 0x0010;
	public static final int BOTTOM = 0x0020;

	/**
	 * The edge counts as inside: the point (3,4) against a circle at (0,0) with radius 5 lies at
	 * distance 5 and returns true.
	 */
	public static boolean pointInCircle(int circleX, int circleY, int x, int y, int radious)
	{		
		int dX = x - circleX;
		int dY = y - circleY;
		double dist = Math.sqrt(dX * dX + dY * dY);
		return (dist <= radious);
	}

	public static boolean pointInRect(int iX, int iY, int rectX, int rectY, int rectWidth, int rectHeight)
	{		
		// Both edges are inclusive, so a rect at x 0 with width 10 accepts x from 0 to 10, which
		// is eleven columns.
		return (iX >= rectX && iX <= rectX + rectWidth && iY >= rectY && iY <= rectY + rectHeight );
	}

	public static boolean isSKLeft(int keyCode)
	{
		return keyCode == -202 || keyCode == -21   || keyCode == -6 || keyCode == 9;
	}

	public static boolean isBackKey(int keyCode) {
		// Every code that isSKRight accepts also counts as back.
		return keyCode == -16 || keyCode == -8 || keyCode == 4 ||
				keyCode == 8 ||  keyCode == 27 ||
				isSKRight(keyCode);
	}

	public static boolean isSKRight(int keyCode)
	{
		return keyCode == -203 || keyCode == -22 || keyCode == -7 || keyCode == 10;
	}

	public static boolean isVolDownKey(int keyCode)
	{
		return keyCode == -37;
	}

	public static boolean isVolUpKey(int keyCode)
	{
		return keyCode == -36;
	}

	/**
	 * Splits at every occurrence of dlm, keeping empty pieces between delimiters but dropping one
	 * trailing empty piece: "a,,b," with "," gives "a", "", "b". An empty src gives an empty
	 * array.
	 */
	public static String[] StringSplit(String src,String dlm)
	{
		Vector<String> result = null;

		result = new Vector<String>();
		String line = src;
		int ind = line.indexOf(dlm);

		while (ind > -1)
		{
			result.addElement(line.substring(0,ind));
			line = line.substring(ind+dlm.length());
			ind = line.indexOf(dlm);
		}
		if (!line.equals(""))	result.addElement(line);

		// return Vector as array
		String[] r;
		r = new String[result.size()];
		result.copyInto(r);
		return r;
	}

	
	public static String getTimeFromDate(long timeInLong)
	{
		return getTimeFromDate(new Date(timeInLong));
	}

	public static String getUniversalDate(long timeInLong)
	
	{
		return getUniversalDate(new Date(timeInLong));
	}

	public static String getUniversalDate(Date d)
	{
		String str = d.toString();
		// Builds "MMM dd, yyyy" from the month, the day and the last four characters, which hold
		// the year.
		return str.substring(4, 7) + " " + str.substring(8, 10) + ", " + str.substring(str.length() - 4, str.length());
	}
	
	/**
	 * @param date
	 * @return the time of the date as hh:mm
	 */
	public static String getTimeFromDate(Date date)
	{
		String str = date.toString();

		// Characters 11 to 16 of the toString text hold the hours and minutes.
		return str.substring(11, 16);
	}


	public static String getIsraeliDate(Date date)
	{
		return getIsraeliDate(date, true);
	}
	
	public static String getIsraeliDate(long timeInLong, boolean fullYear)
	{
		return getIsraeliDate(new Date(timeInLong), fullYear);
	}

	public static String getIsraeliDate(Date date, boolean fullYear)
	{		
		String dateStr = date.toString();

		String month = dateStr.substring(4, 7);
		
		// Turns the three-letter month into a number framed by slashes, so the result reads
		// dd/MM/yyyy, or dd/MM/yy when fullYear is false.
		if (month.equals("Jan")) month = "/01/";
		else if (month.equals("Feb")) month = "/02/";
		else if (month.equals("Mar")) month = "/03/";
		else if (month.equals("Apr")) month = "/04/";
		else if (month.equals("May")) month = "/05/";
		else if (month.equals("Jun")) month = "/06/";		
		else if (month.equals("Jul")) month = "/07/";
		else if (month.equals("Aug")) month = "/08/";
		else if (month.equals("Sep")) month = "/09/";
		else if (month.equals("Oct")) month = "/10/";
		else if (month.equals("Nov")) month = "/11/";
		else if (month.equals("Dec")) month = "/12/";

		String day = "" + dateStr.substring(8, 10);
		String ret = day + month;

		int startYearInd = dateStr.length() - (fullYear ? 4 : 2);
		ret += dateStr.substring(startYearInd, dateStr.length());

		return ret;
	}
	
	public static String getIsraeliDate()
	{
		return getIsraeliDate(new Date());
	}
}
