/*
 * Pass-through visibility rule: the count and the items come straight from CommResManager.
 */
package net.brironix.app.playboy.lib.crm;

/**
 * Every item is visible, as it is.
 */
public class DefaultRule implements VisibleRuleIMP{

	/**
	 * Takes no arguments and ignores any that are given.
	 */
	@Override
	public void init(String[] arguments) {
	}

	@Override
	public int getCount(CommResManager mCommResManager) {
		return mCommResManager.getCount();
	}

	@Override
	public ResItem getItem(CommResManager mCommResManager, int position) {
		return mCommResManager.getItem(position);
	}
}
