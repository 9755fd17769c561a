/*
 * Singleton front for CommResManager that shows callers only the items a VisibleRuleIMP rule
 * selects; the rule is DefaultRule until setRule changes it. Count and item lookups pass the
 * current CommResManager to the rule. Thumbnail listener and notification calls forward to
 * CommResManager unchanged, and data set observers are kept here. The order is createInstance,
 * then initialize, then queries; destroyInstance drops both singletons.
 */
package net.brironix.app.playboy.lib.crm;

import android.content.Context;
import android.database.DataSetObserver;

import java.util.ArrayList;

public class VisibleRes {
	private static VisibleRes mgInstance = null;
	private ArrayList<DataSetObserver> mDataSetObservers  = new ArrayList<DataSetObserver>();
	private VisibleRuleIMP mDailVisibleRule = new DefaultRule();
	
	private VisibleRes(){}
	
	/**
	 * 返回VisibleRes实体对象，并创建CommResManager实例。必须在getInstance()之前调用
	 * @param context
	 * @return VisibleRes的实体对象
	 */
	public static VisibleRes createInstance(Context context){
		if(mgInstance == null){
			mgInstance = new VisibleRes();
		}
		// This runs even when the VisibleRes instance already exists, so every call reaches
		// CommResManager.createInstance with the given context.
		CommResManager.createInstance(context);
		return mgInstance;
	}

	/**
	 * 此方法调用的时候必须首先调用createInstance(context)
	 * 否则抛出RuntimeException
	 * @return VisibleRes的实体对象
	 */
	public static VisibleRes getInstance(){
		if(mgInstance == null){
			throw new RuntimeException("Please call createInstance()");
		}
		
		return mgInstance; 
	}
	
	/**
	 * 资源的使用完成后调用此方法
	 */
	public static void destroyInstance(){
		CommResManager.destroyInstance();
		mgInstance = null;
	}
	
	/**
	 * @param excepts 传给CommResManager的初始化参数
	 * @return 总是返回true
	 */
	public boolean initialize(String[] excepts){
		//必须首先实例化。
		CommResManager.getInstance().initialize(excepts);
		return true;
	}
	
	/**
	 * 为可见资源添加你自己的决定规则，否则使用默认规则。
	 * @param visibleRule
	 */
	public void setRule(VisibleRuleIMP visibleRule){
		// Rejecting null keeps getCount and getItem from ever calling through a missing rule.
		if(visibleRule == null){
			throw new IllegalArgumentException("the illegalrgument wrong!!!");
		}
		mDailVisibleRule = visibleRule;
	}
	
	/**
	 * 返回当前规则下可见资源的数量
	 * @return 可见资源的数量
	 */
	public int getCount(){
		return mDailVisibleRule.getCount(CommResManager.getInstance());
	}
	
	/**
	 * 获得可见资源
	 * @param index
	 * @return 对应位置的可见资源
	 */
	public ResItem getItem(final int index){
		// The index counts positions in the rule's view; the rule decides which CommResManager
		// item it maps to.
		return mDailVisibleRule.getItem(CommResManager.getInstance(), index);
	}
	
	public void addThumbnailGenerationListener(CommResManager.ThumbnailGenerationListener thumbnailGenerationListener){
		CommResManager.getInstance().addThumbnailGenerationListener(thumbnailGenerationListener);
	}
	
	public void removeThumbnailGenerationListener(CommResManager.ThumbnailGenerationListener thumbnailGenerationListener){
		CommResManager.getInstance().removeThumbnailGenerationListener(thumbnailGenerationListener);
	}

	public void registerDataSetObserver(DataSetObserver observer){
		// The same observer may be added twice and is then called twice per change; unregister
		// removes one copy.
		mDataSetObservers.add(observer);
	}
	
	public void unregisterDataSetObserver(DataSetObserver observer){
		mDataSetObservers.remove(observer);
	}
	
	public void notifyDataSetChanged(){
		// The list is walked directly, so observers must not register or unregister from inside
		// onChanged.
		for(DataSetObserver observer:mDataSetObservers){
			observer.onChanged();
		}
	}
	/**
	 * notify listeners that the thumbnail of the item changed
	 * @param resItem
	 */
	public void notifyThumbnailChanged(ResItem resItem){
		CommResManager.getInstance().notifyThumbnailChanged(resItem);
	}
	
	public void notifyThumbnailChanged(ArrayList<ResItem> resItems){
		CommResManager.getInstance().notifyThumbnailChanged(resItems);
	}
}
