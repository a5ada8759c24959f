/*
 * Loads pages of navigation nodes through PrimeModel and turns each JSON response into a list of
 * NodeInfo rows plus a page-level NodeType for the INodeView. The four entry points (a path, a
 * path with a chosen node label, a search, or JSON cached on a NodeInfo) all end in ParseResult,
 * which calls the inherited GetItemNodes and then resolves each item label through the base-class
 * lookup tables. Loading is shown except when a next page is requested, and hidden after each
 * outcome; parse failures and model errors show the error view. refreshToken renews the token,
 * then hides the error view or reloads, and sends the user to login on failure.
 */
package com.zentalia.amazonmusic_library.presenter;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.ItemDescription;
import com.zentalia.amazonmusic_library.bean.NavigationNodeSummary;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.bean.PlayableBean;
import com.zentalia.amazonmusic_library.bean.TrackDefintionInfo;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.model.OnGetResultListener;
import com.zentalia.amazonmusic_library.model.prime.PrimeModel;
import com.zentalia.amazonmusic_library.presenter.iPresenter.IOneLevelPresenter;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.INodeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PrimeNodePresenter extends BasePresenter implements IOneLevelPresenter {
    /**
     * Must be a FragmentActivity when refreshToken fails, since it is cast for the login redirect.
     */
    private Context context;
    private INodeView oneLevelView;
    /**
     * Created once per presenter with the same context; every network call here goes through it.
     */
    private PrimeModel primeModel;


    public PrimeNodePresenter(Context context, INodeView oneLevelView) {
        this.context = context;
        this.oneLevelView = oneLevelView;
        primeModel = new PrimeModel(context);
    }

    @Override
    public void getNodeData(String path_url,String nextpage_path) {
        if (nextpage_path==null || nextpage_path.equals("")) {
            oneLevelView.showLoading();
        }else {
            if (path_url.contains("?")){
                StringBuffer buffer = new StringBuffer(path_url);
                buffer.insert(buffer.indexOf("?"),nextpage_path);
                path_url = new String(buffer);
                Log.d("NodeFragment","   path_url11="+path_url);
            } else {
                path_url = path_url+nextpage_path;
            }

        }
        Log.d("NodeFragment","   path_url_f="+path_url);
        // The callback needs an effectively final copy of the rewritten URL, which each NodeInfo
        // stores as its current URL.
        final String path_url_f = path_url;
        primeModel.getPrimeNodeData(path_url, new OnGetResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A null label makes GetItemNodes pick the node named by the response's own
                    // "result" entry.
                    ParseResult(path_url_f,result,null,nextpage_path);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    oneLevelView.showErrorView();
                } finally {
                    // finally hides the indicator whether parsing succeeds or fails; for a next
                    // page it was never shown.
                    oneLevelView.hideLoading();
                }
            }

            @Override
            public void onNeedBuy(String error) {
                oneLevelView.showBuyDialog(error);
                oneLevelView.hideLoading();
            }

            @Override
            public void onShowMsg(String error) {
                oneLevelView.showErrorport(error);
                oneLevelView.hideLoading();
            }

            @Override
            public void onError(Exception e,int code) {
                oneLevelView.hideLoading();
                oneLevelView.showErrorView();
            }
        });
    }

    @Override
    public void getNodeData(String path_url,String navigationlab,String nextpage_path) {
        Log.d("NodeFragment","   path_url="+path_url);
        if (nextpage_path==null || nextpage_path.equals("")) {
            oneLevelView.showLoading();
        }else {
            if (path_url.contains("?")){
                StringBuffer buffer = new StringBuffer(path_url);
                buffer.insert(buffer.indexOf("?"),nextpage_path);
                path_url = new String(buffer);
                Log.d("NodeFragment","   path_url11="+path_url);
            } else {
                path_url = path_url+nextpage_path;
            }

        }
        Log.d("NodeFragment","   path_url_f="+path_url);
        final String path_url_f = path_url;
        primeModel.getPrimeNodeData(path_url, new OnGetResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("TwoLevelActivity","   result="+result);
                    ParseResult(path_url_f,result,navigationlab,nextpage_path);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    oneLevelView.showErrorView();
                } finally {
                    oneLevelView.hideLoading();
                }
            }

            @Override
            public void onNeedBuy(String error) {
                oneLevelView.showBuyDialog(error);
                oneLevelView.hideLoading();
            }

            @Override
            public void onShowMsg(String error) {
                oneLevelView.showErrorport(error);
                oneLevelView.hideLoading();
            }

            @Override
            public void onError(Exception e,int code) {
                oneLevelView.hideLoading();
                oneLevelView.showErrorView();
            }
        });
    }

    @Override
    public void getNodeDataBySearch(final String searchKey) {
        oneLevelView.showLoading();
        primeModel.getNodeDataBySearch(searchKey, new OnGetResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Search results are parsed as a first page with the fixed path "search/", so
                    // every row's current URL is that path.
                    ParseResult("search/",result,null,"");
                    // The shared keyword query is stored only after the parse succeeds, because a
                    // JSONException skips this line; a failed search keeps the previous keywords.
                    Constants.KEYWORDS = "?keywords="+searchKey;
                } catch (JSONException e) {
                    e.printStackTrace();
                    oneLevelView.showErrorView();
                } finally {
                    oneLevelView.hideLoading();
                }
            }

            @Override
            public void onNeedBuy(String error) {
                oneLevelView.showBuyDialog(error);
                oneLevelView.hideLoading();
            }

            @Override
            public void onShowMsg(String error) {
                oneLevelView.showErrorport(error);
                oneLevelView.hideLoading();
            }

            @Override
            public void onError(Exception e,int code) {
                oneLevelView.hideLoading();
                oneLevelView.showErrorView();
            }
        });
    }

    @Override
    public void getNodeDataByLocal(NodeInfo nodeInfo) {
        oneLevelView.showLoading();
        String navigation_lab = nodeInfo.getDescription().replace("#","");
        Log.d("TwoLevelActivity","   navgation_lab="+navigation_lab+"localData="+nodeInfo.getLocalData());
        try {
            ParseResult(nodeInfo.getCurrentUrl(),nodeInfo.getLocalData(),navigation_lab,"");
        } catch (JSONException e) {
            e.printStackTrace();
            oneLevelView.showErrorView();
        } finally {
            oneLevelView.hideLoading();
        }

    }

    /**
     * Builds one NodeInfo per item label in response order and hands the list, the page-level
     * type, the load-more flag and the next-page path to the view in one setNodeData call. Each
     * label is first looked up in itemDescriptions, which GetItemNodes must have filled.
     */
    private void ParseResult(String path_url,String result,String navigation_lab,String nextpage_path) throws JSONException {
        GetItemNodes(result,navigation_lab);
        List<NodeInfo> nodeInfos = new ArrayList<>();
        Log.d("TwoLevelActivity","   generalErrorReports="+generalErrorReports);
        for (int i = 0, size = items.length(); i < size; i++) {
            NodeInfo nodeInfo = new NodeInfo();
            String description = "";
            ItemDescription itemDescription = getItemDescription(items.getString(i));
            // An item has children when its summary reference resolves to a summary with a
            // description; that description becomes the row's child path.
            if (itemDescription.getNavigationNodeSummary() != null && !itemDescription.getNavigationNodeSummary().equals("")) {
                NavigationNodeSummary navigationNodeSummary = getNavigationNodeSummary(itemDescription.getNavigationNodeSummary());
                if (navigationNodeSummary.getDescription() != null) {
                    description = navigationNodeSummary.getDescription();
                    nodeInfo.setHavChild(true);
                    // A description with neither '/' nor '?' names another node inside this same
                    // response, so the whole response is kept on the row for getNodeDataByLocal to
                    // reuse; otherwise the child has to be fetched.
                    if (!description.contains("/") && !description.contains("?")){
                    nodeInfo.setLocalNode(true);
                    nodeInfo.setLocalData(result);}else {nodeInfo.setLocalNode(false);}
                } else {
                    description = "";
                    nodeInfo.setHavChild(false);
                }
            } else {
                nodeInfo.setHavChild(false);
            }
            String imgUrl = null;
            // Any playable reference marks the row as playable, even when the playables table is
            // missing and no bean is found.
            if (itemDescription.getPlayable() == null) {
                nodeInfo.setPlayNode(false);
            } else {
                Log.d("TwoLevelActivity","   itemDescription.getPlayable().toString()="+itemDescription.getPlayable().toString());
                PlayableBean playableBean = getPlayable(itemDescription.getPlayable().toString());
                if (playableBean != null) {
                    Log.d("TwoLevelActivity","   playableBean.getSelf()="+ playableBean.getSelf());
                    nodeInfo.setPlayableself(playableBean.getNaturalTrackPointer().getChunk());
                    nodeInfo.setIsExplicit(playableBean.getIsExplicit());
                    if (playableBean.getTrackDefinition() != null) {
                        TrackDefintionInfo trackDefintionInfo = getTrackDefintionInfo(playableBean.getTrackDefinition().toString());
                        if (trackDefintionInfo != null) {
                            if (trackDefintionInfo.getError() != null) {
                                // The error id is appended to "" so a non-string value becomes
                                // text before the report lookup.
                                Log.d("TwoLevelActivity","   getExplanation="+ getExplanation(trackDefintionInfo.getError()+""));
                                nodeInfo.setExplanation(getExplanation(trackDefintionInfo.getError()+""));
                            }
                            if (trackDefintionInfo.getImage() != null) {
                                imgUrl = trackDefintionInfo.getImage().getUri();
                            }
                        }
                    }
                }
                nodeInfo.setPlayNode(true);
            }
            // The item's own image, when present, replaces a track-definition image chosen above.
            if (itemDescription.getImage() != null) {
                imgUrl = itemDescription.getImage().getUri();
            }
            if (imgUrl != null) {
                nodeInfo.setImgUrl(imgUrl);
            }
            if (itemDescription.getSubtitle() == null) {
                nodeInfo.setSubtitle("");
            } else {
                nodeInfo.setSubtitle(itemDescription.getSubtitle().toString());
            }
            Log.d("PrimeMusicTitle",itemDescription.getArtist()+"");
            if(itemDescription.getArtist() != null){
                try {
                    String artist = itemDescription.getArtist().toString();
                    // The artist value's text is cut from after its first '=' up to the first ','
                    // or, failing that, the first '}'. Example: "{text=Abc, id=1}" and
                    // "{text=Abc}" both give "Abc", and text without '=' gives "". A substring
                    // error, such as ',' before '=', also yields an empty artist.
                    if (artist.contains("=") && artist.contains(",")) {
                        artist = artist.substring((artist.indexOf("=") +1), artist.indexOf(","));
                        nodeInfo.setArtist(artist);
                    } else if (artist.contains("=") && artist.contains("}")){
                        artist = artist.substring((artist.indexOf("=") +1), artist.indexOf("}"));
                        nodeInfo.setArtist(artist);
                    } else {
                        nodeInfo.setArtist("");
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Log.d("PrimeMusicTitle","e="+e);
                    nodeInfo.setArtist("");
                }
            } else {
                nodeInfo.setArtist("");
            }


            // Base type from the two flags: children and playable is SongSet; playable only is
            // SongList, or SongStation when the response has no trackDefinitions table; anything
            // else is ListNode.
            if (nodeInfo.isHavChild() && nodeInfo.isPlayNode()) {
                nodeInfo.setNodeType(NodeType.SongSet);
            } else if (!nodeInfo.isHavChild() && nodeInfo.isPlayNode()){
                if (trackDefinitions == null){
                    nodeInfo.setNodeType(NodeType.SongStation);
                } else {
                    nodeInfo.setNodeType(NodeType.SongList);
                }
            } else if (nodeInfo.isHavChild() && !nodeInfo.isPlayNode()){
                nodeInfo.setNodeType(NodeType.ListNode);
            } else {
                nodeInfo.setNodeType(NodeType.ListNode);
            }
            // Label checks run after the flag-based type and each match overrides it, so later
            // checks win. Example: "library_tracks_search_item_1" first matches
            // "tracks_search_item" as Songs and ends as library_tracks_search;
            // "stations_search_see_more_item" passes through see_more and ends as
            // stations_seemore.
            if (items.getString(i).contains("tracks_search_item")) {
                nodeInfo.setNodeType(NodeType.Songs);
            }
            if (items.getString(i).contains("search_see_more")) {
                nodeInfo.setNodeType(NodeType.see_more);
            }
            if (items.getString(i).contains("library_tracks_search_item_")){
                nodeInfo.setNodeType(NodeType.library_tracks_search);
            } else if (items.getString(i).contains("catalog_tracks_search_item_")){
                nodeInfo.setNodeType(NodeType.catalog_tracks_search);
            } else if (items.getString(i).contains("stations_search_") && !items.getString(i).contains("stations_search_item")){
                if (items.getString(i).contains("stations_search_see_more_item")) {
                    nodeInfo.setNodeType(NodeType.stations_seemore);
                } else {
                    nodeInfo.setNodeType(NodeType.stations_search);
                }
            } else if (items.getString(i).contains("tracks_search_see_more_item")) {
                nodeInfo.setNodeType(NodeType.tracks_see_more);
            }
            nodeInfo.setCurrentUrl(path_url);
            nodeInfo.setDescription(description);
            nodeInfo.setTitle(itemDescription.getItemLabel());
            // Every row carries the same page count from the last GetItemNodes call.
            nodeInfo.setTotlePage(totlpage);
            nodeInfos.add(nodeInfo);
        }

        // The page-level type stays null for an empty first page and for any later page that is
        // not a single leaf.
        NodeType nodeType = null;
        Log.d("PrimeNodeType","   nextpagepath="+nextpage_path);
        if (nextpage_path==null || nextpage_path.equals("")) {
            Log.d("PrimeNodeType","   nodeInfos.size()="+nodeInfos.size()+"");
            if (nodeInfos.size() > 0) {
                NodeInfo nodeInfo = nodeInfos.get(0);
                Log.d("PrimeNodeType","   playable="+playable +"   !nodeInfo.isHavChild()="+ !nodeInfo.isHavChild() );
                // A single row that neither plays nor has children is a leaf; otherwise the first
                // row's type stands for the page, downgraded when the response lacks the table
                // that type needs.
                if (nodeInfos.size() == 1 && !nodeInfo.isPlayNode() && !nodeInfo.isHavChild()) {
                    nodeType = NodeType.LastNode;
                } else {
                    nodeType = nodeInfo.getNodeType();
                    if (nodeType == NodeType.SongList &&  trackDefinitions == null) {
                        nodeType = NodeType.SongStation;
                    }
                    if (nodeType == NodeType.SongSet && playable == null) {
                        nodeType = NodeType.ListNode;
                    }
                }
            }
        } else {
            Log.d("PrimeNodeType","   nodeInfos="+nodeInfos);
            // On later pages only LastNode can be set, and a playables table anywhere in the
            // response prevents it.
            if (nodeInfos.size() > 0 && nodeInfos.size() == 1 && playable ==null && !nodeInfos.get(0).isHavChild()) {
                nodeType = NodeType.LastNode;
            }
        }
        Log.d("TwoLevelActivity","   nodeInfos="+nodeInfos);
        oneLevelView.setNodeData(nodeInfos,nodeType,isCanLoadMore,nextPage);
    }

    /**
     * isbackRefresh picks the follow-up after a new token: false hides the error view, true
     * reloads with an empty path through getNodeData.
     */
    public void refreshToken(final boolean isbackRefresh) {
        oneLevelView.showLoading();
        primeModel.refreshToken(new OnGetDataListener() {
            @Override
            public void onSuccess(Object data) {
                if (!isbackRefresh) {
                    try {
                        oneLevelView.hideErrorView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Empty path and empty next-page path, so this reload is handled as a first
                    // page and shows loading again.
                    getNodeData("","");
                }
                oneLevelView.hideLoading();
            }

            @Override
            public void onError(Exception e) {
                // A failed refresh sends the user to login; the cast requires context to be a
                // FragmentActivity.
                ToolUtils.gotoLogin((FragmentActivity)context);
                oneLevelView.hideLoading();
            }
        });
    }
}
