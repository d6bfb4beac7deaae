/*
 * Holds one player's display and status fields; copyTo copies all twelve fields into another
 * instance.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// 玩家数据
public final class PlayerData
{
	String 	name;
	
	String 	title;
	
	String 	description;
	
	String 	hint;
	
	String text;
	
	Image avatar;
	
	Widget cardType;
	
	int 	level;
	
	int 	score;
	
	int 	count;
	
	boolean ready;
	
	boolean online;
	
	PlayerData()
	{
		
	}
	
	// 复制所有字段到 data
	final void copyTo(PlayerData data)
	{
		// References are assigned, so both instances share the same strings, image and widget
		// objects.
		data.name 		= this.name;
		data.title 		= this.title;
		data.description= this.description;
		data.hint 		= this.hint;
		data.text		= this.text;
		data.avatar 	= this.avatar;
		data.cardType 	= this.cardType;
		data.level 		= this.level;
		data.score		= this.score;
		data.count 		= this.count;
		data.ready 		= this.ready;
		data.online		= this.online;
	}
}
