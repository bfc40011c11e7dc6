/*
 * Holds constant integer lookup tables: ten-entry tables of consecutive values and two-column
 * tables for time and clock bars. The arrays are public static final, so callers cannot reassign
 * them, but they can still change the elements.
 */
package com.game.JewelsStar.data;

public class SpriteTables {

	/**
	 * Has 17 entries rather than the ten of the other digit tables.
	 */
	public static final int[] bigDigitFont =  {242,243,244,245,246,247,248,249,250,251,252,253,254,255,256,257,259};	
	public static final int[] hudLevelDigits =  {586,587,588,589,590,591,592,593,594,595};
	public static final int[] levelDigits =  {473,474,475,476,477,478,479,480,481,482};
	public static final int[] hudScoreDigits =  {616,617,618,619,620,621,622,623,624,625};
	public static final int[] hudBestDigits =  {606,607,608,609,610,611,612,613,614,615};
	public static final int[] digitFont =  {596,597,598,599,600,601,602,603,604,605};
	public static final int[] waveDigits =  {452,453,454,455,456,457,458,459,460,461};
	public static final int[] popDigits =  {462,463,464,465,466,467,468,469,470,471};
	/**
	 * Same contents as hudLevelDigits, as digitSprites is to digitFont, but each is a separate array.
	 */
	public static final int[] hudDepthDigits =	 {586,587,588,589,590,591,592,593,594,595};
	public static final int[] accentDigitFont = {636,637,638,639,640,641,642,643,644,645};
	public static final int[] digitSprites = {596,597,598,599,600,601,602,603,604,605};
	public static final int[] popDigitsAlt = {626,627,628,629,630,631,632,633,634,635};
	public static final int[] rankDigitFont = {661,662,663,664,665,666,667,668,669,670};
	public static final int[] worldTotalDigits = {678,679,680,681,682,683,684,685,686,687};

	/**
	 * Each bar table lists its pairs with the first value descending and ends with the same
	 * {65535, 65535} row.
	 */
	public static final int[][] timeBarLeft =  {{283,8},{282,7},{281,6},{280,5},{279,4},{278,3},{277,2},{276,1}, {65535,65535}};
	/**
	 * In the middle tables the second column halves from 64 down to 1, while in the left and right
	 * tables it counts down by one to 1; the first column descends by one in every table.
	 */
	public static final int[][] timeBarMiddle =  {{275,64},{274,32},{273,16},{272,8},{271,4},{270,2},{269,1}, {65535,65535}};
	public static final int[][] timeBarRight =  {{291,8},{290,7},{289,6},{288,5},{287,4},{286,3},{285,2},{284,1}, {65535,65535}};
	public static final int[][] clockBarLeft =  {{545,10},{544,9},{543,8},{542,7},{541,6},{540,5},{539,4},{538,3},{537,2},{536,1}, {65535,65535}};
	public static final int[][] clockBarMiddle =  {{525,64},{524,32},{523,16},{522,8},{521,4},{520,2},{519,1}, {65535,65535}};
	public static final int[][] clockBarRight =  {{535,10},{534,9},{533,8},{532,7},{531,6},{530,5},{529,4},{528,3},{527,2},{526,1}, {65535,65535}};

	/**
	 * Private, so other code reaches it only through table, whose six rows all point to it:
	 * writing table[2][5] also changes table[0][5]. Its 60 ints start at zero.
	 */
	private final static int[] scratch = new int[60];

	// all rows share the same scratch array
	public final static int[][] table = new int[][]{
		scratch,
		scratch,
		scratch,						
		scratch,
		scratch,
		scratch,																							 
	};
}
