/*
 * Keeps the app's feed state in memory: followed and publishable timelines, the post feed,
 * post-type filters, authors by id, and the current user as an author. The posts list mixes DEPost
 * objects with DEDate headers. Each feed load strips the old headers, merges the posts by the
 * chosen method, and inserts a header before each change of day. Filter selections survive filter
 * reloads and become a JSON array of selected type ids. The load and save methods pair up so the
 * lists can be stored as JSON and restored.
 */
package com.zalrato.parents.models;

import android.util.SparseArray;

import com.zalrato.common.util.DEDate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DETimelineHolder {
	/**
	 * Merge modes for loadFeed: replace the list, append the batch, or put the batch above the
	 * existing posts.
	 */
	public final static int METHOD_CLEAR_LIST = 0;
	public final static int METHOD_ADD_BOTTOM = 1;
	public final static int METHOD_ADD_TOP = 2;

	/**
	 * Values for loadStatus, which this class only stores for its callers.
	 */
	public final static int LOANDING_NONE = 0;
	public final static int LOANDING_TOP = 1;
	public final static int LOANDING_BOTTOM = 2;
	
	private ArrayList<DETimeline> followedTimelines;
	private ArrayList<DETimeline> publishTimelines;
	/**
	 * Typed as Object because it holds both DEPost items and DEDate day headers.
	 */
	private ArrayList<Object> posts;
	private ArrayList<DEPostTypeFilter> postFilters;
	private SparseArray<DEPostAuthor> authorSparseArray;
	private DEPostAuthor selfAuthor;
	private int loadStatus;
	
	
	public DETimelineHolder() {
		followedTimelines = new ArrayList<DETimeline>();
		publishTimelines = new ArrayList<DETimeline>();
		posts = new ArrayList<Object>();
		postFilters = new ArrayList<DEPostTypeFilter>();
		
		authorSparseArray = new SparseArray<DEPostAuthor>();
		selfAuthor = new DEPostAuthor();
		loadStatus=LOANDING_NONE;
	}

	public int getLoadStatus() {
		return loadStatus;
	}

	public void setLoadStatus(int loadStatus) {
		this.loadStatus = loadStatus;
	}

	public ArrayList<Object> getPosts() {
		return posts;
	}

	public ArrayList<DETimeline> getFollowedTimelines() {
		return followedTimelines;
	}
	
	public ArrayList<DETimeline> getPublishTimelines() {
		return publishTimelines;
	}

	/**
	 * SparseArray.append replaces an existing entry with the same key, so a repeated author id
	 * keeps only the latest author.
	 */
	void addAuthor(DEPostAuthor author) {
		authorSparseArray.append(author.getIdAuthor(), author);
	}

	DEPostAuthor getAuthor(int idAuthor) {
		return authorSparseArray.get(idAuthor);
	}

	/**
	 * Clears the list first. If a timeline's load throws, the list is left holding only the
	 * timelines read before it.
	 */
	public void loadFollowedTimelines(JSONArray jsonArray) throws Exception {
		followedTimelines.clear();
		for (int i=0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			DETimeline timeline = new DETimeline();
			timeline.load(jsonObject);
			followedTimelines.add(timeline);
		}
	}

	/**
	 * Linear search returning the first match, or null.
	 */
	public DETimeline getFollowedTimelineById(int idTimeline) {
		for (DETimeline t : followedTimelines) {
			if (t.getIdTimeline() == idTimeline)
				return t;
		}
		return null;
	}

	/**
	 * Builds a fresh list and marks a new filter selected when a previously selected filter had
	 * the same type id, so user choices survive a refresh. Types missing from the new data drop
	 * out.
	 */
	public void loadPostFilters(JSONArray jsonArray) throws Exception {
		ArrayList<DEPostTypeFilter> updatedList = new ArrayList<DEPostTypeFilter>();
		for (int i=0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			DEPostTypeFilter filter = new DEPostTypeFilter();
			filter.load(jsonObject);
			updatedList.add(filter);
			for (DEPostTypeFilter hf : postFilters) {
				if (hf.isSelected() && (hf.getIdPostType() == filter.getIdPostType()))
					filter.setSelected(true);
			}
		}
		postFilters.clear();
		postFilters = updatedList;
	}

	/**
	 * With no filters yet, creates a selected filter for each id. Otherwise an empty input leaves
	 * the selection unchanged, and a non-empty one selects exactly the matching types. Example:
	 * filters 1, 2, 3 and input [2, 9] leave only 2 selected, and 9 is ignored. Exceptions are
	 * swallowed, so a bad entry stops processing partway.
	 */
	public void filterPostsForTypes(JSONArray filterPostTypes) {
		try {
			if (postFilters.size() == 0) {
				for (int i=0; i < filterPostTypes.length(); i++) {
					int idPostType = filterPostTypes.getInt(i);
					DEPostTypeFilter filter = new DEPostTypeFilter();
					filter.setIdPostType(idPostType);
					filter.setSelected(true);
					postFilters.add(filter);
				}
			}
			else {
				// select exactly the filters whose type is in the list
				if (filterPostTypes.length() > 0)
					clearPostTypeFilterSelection();
				for (int i=0; i < filterPostTypes.length(); i++) {
					int idPostType = filterPostTypes.getInt(i);
					for (DEPostTypeFilter e : postFilters) {
						if (e.getIdPostType() == idPostType) {
							e.setSelected(true);
						}
					}
				}
			}
		}
		catch (Exception e) {
			
		}		
	}

	/**
	 * Returns null rather than an empty array when no filter is selected.
	 */
	public JSONArray getFeedPostTypeFilter() {
		JSONArray rc = new JSONArray();
		for (DEPostTypeFilter f : postFilters) {
			if (f.isSelected())
				rc.put(f.getIdPostType());
		}
		if (rc.length() <= 0)
			rc = null;
		return rc;
	}

	public void loadPublishTimelines(JSONArray jsonArray) throws Exception {
		publishTimelines.clear();
		for (int i=0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			DETimeline timeline = new DETimeline();
			timeline.load(jsonObject);
			publishTimelines.add(timeline);
		}
	}

	/**
	 * Works only for followed timelines and returns null otherwise. The new post goes to index 0
	 * with no date header until the next loadFeed.
	 */
	public DEPost createPost(int idTimeline, String  postText) {
		DETimeline t = getFollowedTimelineById(idTimeline);
		if (t != null) {
			DEPost post = new DEPost(this, selfAuthor, t, postText);
			posts.add(0, post);
			return post;
		}
		return null;
	}
	
	public DEPostAuthor getSelfAuthor() {
		return selfAuthor;
	}

	/**
	 * Headers are removed first so they are neither kept in the wrong place nor duplicated.
	 * ADD_TOP keeps the batch order above the old posts: batch [a, b] onto [c] gives [a, b, c].
	 */
	public void loadFeed(JSONArray jsonArray, int method) throws Exception {
		clearFeedDates();
		if (method == METHOD_CLEAR_LIST) 
			posts.clear();
		int indexTop = 0;
		for (int i=0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			DEPost dePost = new DEPost(this);
			dePost.load(jsonObject);
			if (method == METHOD_ADD_TOP) {
				posts.add(indexTop, dePost);
				indexTop = indexTop + 1;
			}
			else {
				posts.add(dePost);
			}
		}
		addDatesToFeed();
	}
	
	/**
	 * Walks backwards so each removal does not shift indices still to be visited.
	 */
	private void clearFeedDates() {
		for (int i=posts.size()-1; i>=0; i--) {
			Object o = posts.get(i);
			if (o instanceof DEDate)
				posts.remove(i);
		}
	}

	/**
	 * Inserting at i moves the post to i+1. The loop reaches it next, but its date now equals
	 * lastDate, so it gets no second header. Example: posts dated A, A, B become [A, p1, p2, B,
	 * p3]. The first post gets a header unless its date matches the starting date.
	 */
	private void addDatesToFeed() {
		DEDate lastDate = new DEDate("17000101");
		for (int i=0; i < posts.size(); i++) {
			if (posts.get(i) instanceof DEPost) {
				DEPost p = (DEPost) posts.get(i);
				DEDate date = new DEDate(p.getTimestamp().getTime());
				if (!date.toString().equals(lastDate.toString())) {
					posts.add(i, date);
					lastDate = date;
				}
			}
		}
	}

	/**
	 * Skips date headers; returns null when the feed has no posts.
	 */
	public DEPost getFirstPost() {
		for (Object o : posts) {
			if (o instanceof DEPost) {
				return (DEPost) o;
			}
		}
		return null;
	}
	
	public JSONArray saveFollowedTimelines() throws Exception {
		JSONArray rc = new JSONArray();
		for (DETimeline t : followedTimelines) {
			JSONObject jsonSimpleTimeline = t.save();
			rc.put(jsonSimpleTimeline);
		}
		return rc;
	}

	public JSONArray savePublishTimelines() throws Exception {
		JSONArray rc = new JSONArray();
		for (DETimeline t : publishTimelines) {
			JSONObject jsonSimpleTimeline = t.save();
			rc.put(jsonSimpleTimeline);
		}
		return rc;
	}

	/**
	 * Saves posts only; date headers are rebuilt on the next load.
	 */
	public JSONArray saveFeed() throws Exception {
		JSONArray rc = new JSONArray();
		for (Object o : posts) {
			if (o instanceof DEPost) {
				DEPost dpost = (DEPost)o;
				JSONObject jsonPost = dpost.save();
				rc.put(jsonPost);
			}
		}
		return rc;
	}

	/**
	 * Looks only at followed timelines, not publishable ones.
	 */
	public ArrayList<DETimeline> getSelectedTimelines() {
		ArrayList<DETimeline> rc = new ArrayList<DETimeline>();
		for (DETimeline t : followedTimelines) {
			if (t.isSelected())
				rc.add(t);
		}
		return rc;
	}

	public ArrayList<DEPostTypeFilter> getPostFilters() {
		return postFilters;
	}

	public void clearPostTypeFilterSelection() {
		for (DEPostTypeFilter f : postFilters) {
			f.setSelected(false);
		}
	}
}
