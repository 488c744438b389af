/*
 * One leaderboard row: position label, name and score, all as strings.
 */
package com.ixdarix;

public class RankDataUpdate {

	public String id;
	public String name;
	public String score;
	
	
	public RankDataUpdate(){}
}
