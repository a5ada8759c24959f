/*
 * Parses one JSON page response into lookup tables and offers typed lookups over them to
 * subclasses. GetItemNodes must run first: it keeps the response's description, summary, playable,
 * track-definition and error-report tables, selects the navigation node to show, and derives that
 * node's item labels, the next-page path, whether more pages can load and the page count. The get
 * methods then resolve a label by stripping '#' and looking it up in the matching table, giving a
 * Gson bean or, for error reports, the report's JSON text. Each returns null when its table was
 * missing or JSON null in the last response.
 */
package com.zentalia.amazonmusic_library.presenter;

import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.bean.ItemDescription;
import com.zentalia.amazonmusic_library.bean.NavigationNodeSummary;
import com.zentalia.amazonmusic_library.bean.PlayableBean;
import com.zentalia.amazonmusic_library.bean.TrackDefintionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasePresenter {
    /**
     * Item labels of the selected navigation node, replaced on each GetItemNodes call and used by
     * subclasses as keys for the lookups below.
     */
    protected JSONArray items;
    /**
     * Following-page path with everything from '#' on cut off; assigned only when the node carries
     * nextPage or lastPage.
     */
    protected  String   nextPage="";
    /**
     * Page count as text, taken from lastPage; falls back to "1" when lastPage is absent or
     * unreadable.
     */
    protected  String   totlpage="1";
    protected boolean isCanLoadMore;

    /**
     * Whole-response tables keyed by label without '#'; each nullable one is set to null when the
     * response lacks the key or holds JSON null.
     */
    @Nullable private JSONObject navigationNodeDescriptions;
    @Nullable private JSONObject itemDescriptions;
    @Nullable private JSONObject navigationNodeSummaries;
    @Nullable private JSONObject navigationNode;
    @Nullable protected JSONObject playable;
    @Nullable protected JSONObject trackDefinitions;
    @Nullable protected JSONObject generalErrorReports;

    private Gson gson = new Gson();

    BasePresenter() {}

    /**
     * A null navigation_lab means the node label comes from the response's own "result" entry with
     * every '#' removed, or "" when that entry is null or missing. Throws JSONException when
     * navigationNodeDescriptions, the chosen node or its items array is missing, leaving the
     * tables already assigned from this response.
     */
    void GetItemNodes(String result,String navigation_lab) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        if (navigation_lab == null) {
            if (jsonObject.isNull("result")) {
                navigation_lab = "";
            } else {
                navigation_lab = jsonObject.getString("result").replace("#","");
            }
        }
        // Required: unlike the tables below, a missing navigationNodeDescriptions throws here.
        navigationNodeDescriptions = jsonObject.getJSONObject("navigationNodeDescriptions");
        itemDescriptions = jsonObject.isNull("itemDescriptions") ? null : jsonObject.getJSONObject("itemDescriptions");
        navigationNodeSummaries = jsonObject.isNull("navigationNodeSummaries") ? null : jsonObject.getJSONObject("navigationNodeSummaries");
        playable = jsonObject.isNull("playables") ? null : jsonObject.getJSONObject("playables");
        trackDefinitions = jsonObject.isNull("trackDefinitions") ? null : jsonObject.getJSONObject("trackDefinitions");
        generalErrorReports = jsonObject.isNull("generalErrorReports") ? null : jsonObject.getJSONObject("generalErrorReports");
        navigationNode = navigationNodeDescriptions.getJSONObject(navigation_lab);
        items = navigationNode.getJSONArray("items");
        try {
            // nextPage takes priority; lastPage is used only without a nextPage, and an empty path
            // before '#' there means no further page. Example: nextPage "p2#n" gives nextPage "p2"
            // and isCanLoadMore true.
            if (!navigationNode.isNull("nextPage") && navigationNode.getString("nextPage") != null) {
                nextPage = navigationNode.getString("nextPage");
                nextPage = nextPage.substring(0,nextPage.indexOf("#"));
                isCanLoadMore = true;
            } else  if (!navigationNode.isNull("lastPage") && navigationNode.getString("lastPage") != null)  {
                 nextPage = navigationNode.getString("lastPage");
                 nextPage = nextPage.substring(0,nextPage.indexOf("#"));
                Log.d("Mynextpage", "nexpage=" + nextPage);
                if (nextPage.equals("")) {
                    isCanLoadMore = false;
                } else isCanLoadMore = true;
            } else isCanLoadMore = false;
        } catch (JSONException e) {
            // JSON errors while reading paging are not fatal; they only turn off loading more.
            e.printStackTrace();
            isCanLoadMore = false;
        }
        try {
            if (!navigationNode.isNull("lastPage") && navigationNode.getString("lastPage") != null) {
                // Example: lastPage "/list?page=5#n" loses its slashes to become "list?page=5#n",
                // and the text between the first '=' and the first '#' gives totlpage "5".
                totlpage = navigationNode.getString("lastPage").replace("/","");
                totlpage = totlpage.substring(totlpage.indexOf("=")+1,totlpage.indexOf("#"));
            }else {
                totlpage = "1";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            totlpage = "1";
        }
    }

    @Nullable
    ItemDescription getItemDescription(String itemLab) throws JSONException {
        if (itemDescriptions == null) {
            return null;
        }
        // Item labels may carry '#' while table keys do not, so all occurrences are removed; a
        // label missing from the table throws JSONException.
        if (itemLab.contains("#")){
            itemLab = itemLab.replace("#","");
        }
        JSONObject itemDescription = itemDescriptions.getJSONObject(itemLab);
        return gson.fromJson(itemDescription.toString(),ItemDescription.class);
    }

    @Nullable
    NavigationNodeSummary getNavigationNodeSummary(String navigationNodeSummaryLab) throws JSONException {
        if (navigationNodeSummaries == null) {
            return null;
        }
        if (navigationNodeSummaryLab.contains("#")){
            navigationNodeSummaryLab = navigationNodeSummaryLab.replace("#","");
        }
        JSONObject navigationNodeSummary = navigationNodeSummaries.getJSONObject(navigationNodeSummaryLab);
        return gson.fromJson(navigationNodeSummary.toString(),NavigationNodeSummary.class);
    }

    @Nullable
    PlayableBean getPlayable(String self) throws JSONException {
        // Unlike the other lookups, the label is cleaned before the table null check, so a null
        // label throws even when there is no playables table.
        if (self.contains("#")){
            self = self.replace("#","");
        }

        if (playable != null) {
            JSONObject playableJson = playable.getJSONObject(self);
            return gson.fromJson(playableJson.toString(),PlayableBean.class);
        } else {
            return null;
        }

    }

    @Nullable
    TrackDefintionInfo getTrackDefintionInfo(String itemLab) throws JSONException {
        if (trackDefinitions == null) {
            return null;
        }
        if (itemLab.contains("#")){
            itemLab = itemLab.replace("#","");
        }
        JSONObject trackDefinition = trackDefinitions.getJSONObject(itemLab);
        return gson.fromJson(trackDefinition.toString(),TrackDefintionInfo.class);
    }

    String getExplanation(String error_lab) throws JSONException {
        Log.d("generalErrorReports","error_lab="+error_lab);
        if (generalErrorReports == null) {
            return null;
        }
        if (error_lab.contains("#")){
            error_lab = error_lab.replace("#","");
        }
        JSONObject generalErrorReport = generalErrorReports.getJSONObject(error_lab);
        // Returns the report's JSON text rather than a parsed bean.
        return generalErrorReport.toString();
    }
}
