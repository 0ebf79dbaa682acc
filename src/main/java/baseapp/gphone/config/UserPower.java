package baseapp.gphone.config;

import baseapp.gphone.main.BaseApp;

import connect4.gphone.main.R;

/**
 * class to hold user power value static values
 * 
 */

public class UserPower 
{	
	/**
	 * Levels rise in steps of five; the checks below rely on BOSS being the highest.
	 */
	public final static int VIP = 5;
	public final static int OFFICER = 10;
	public final static int	POWER_OFFICER = 15;
	public final static int BOSS = 20;
	
	/**
	 * check if user has the role
	 * @param user user power
	 * @param role_code role power
	 * @return
	 */
	public static boolean hasRole(int user, int role_code)
	{
		// True only when user falls in the band from role_code up to the next level; user 12 has
		// OFFICER but not VIP or POWER_OFFICER.
		boolean flag = false;
		if (user < role_code)
		{
			flag = false;
		}
		else 
		{
			switch (role_code)
			{
			case OFFICER:
				flag = (user >= POWER_OFFICER) ? false : true;
				break;
			case VIP:
				flag = (user >= OFFICER) ? false : true;
				break;
			case BOSS:
				// BOSS has no upper bound, so any power of 20 or more holds it.
				flag = true;
				break;
			case POWER_OFFICER:
				flag = (user >= BOSS) ? false : true;
				break;
			// Codes other than the four levels always give false.
			default:
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * return true if user hgher or equal to a certain role
	 * @param user
	 * @param role_code
	 * @return
	 */
	public static boolean noLessThanRole(int user, int role_code)
	{
		// Plain threshold test: user 17 is no less than OFFICER, 10.
		boolean flag = false;
		if (user < role_code)
		{
			flag = false;
		}
		else 
		{
			flag = true;
		}
		return flag;
	}
	
	/**
	 * power name for chat display
	 * @param power
	 * @return
	 */
	public static String powerName(int power)
	{
		// Checked highest first; reordering these branches would give every power the lowest
		// matching name.
		if (power >= BOSS)
		{
			return BaseApp.getResString(R.string.administrator);
		}
		else if (power >= POWER_OFFICER)
		{
			return BaseApp.getResString(R.string.power_officer);
		}
		else if (power >= OFFICER)
		{
			return BaseApp.getResString(R.string.officer);
		}
		else if (power >= VIP)
		{
			return BaseApp.getResString(R.string.vip_user);
		}
		else
		{
			return BaseApp.getResString(R.string.user);
		}
	}
	
	/**
	 * return power html word color for chat display
	 * @param power
	 * @return
	 */
	public static String powerChatColor(int power)
	{
		if (power >= BOSS)
		{
			// Returns an HTML attribute fragment for a font tag; plain users get an empty string,
			// so no color is set.
			return "color=\"#660000\"";
		}
		else if (power >= POWER_OFFICER)
		{
			return "color=\"#990000\"";
		}
		else if (power >= OFFICER)
		{
			return "color=\"#990000\"";
		}
		else if (power >= VIP)
		{
			return "color=\"#000099\"";
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * return power html word size for chat display
	 * @param power
	 * @return
	 */
	public static String powerChatSize(int power)
	{
		if (power >= BOSS)
		{
			// Only POWER_OFFICER and above get bold; the caller must close the tag when this is
			// non-empty.
			return "<b>";
		}
		else if (power >= POWER_OFFICER)
		{
			return "<b>";
		}
		else if (power >= OFFICER)
		{
			return "";
		}
		else if (power >= VIP)
		{
			return "";
		}
		else
		{
			return "";
		}
	}
}
