/*
 * Contract for visibility rules: init is called once with the parsed arguments, then getCount and
 * getItem are called against the manager.
 */
package net.brironix.app.playboy.lib.crm;

/**
 * A rule that decides which items of CommResManager are visible.
 */
public interface VisibleRuleIMP {

	/**
	 * @param arguments the rule's arguments, as split from picture_display_rule
	 */
	public void init(String[] arguments);

	/**
	 * Number of visible items; positions passed to getItem run from 0 to one below this count.
	 */
	public int getCount(CommResManager mCommResManager);

	public ResItem getItem(CommResManager mCommResManager, int position);
}
