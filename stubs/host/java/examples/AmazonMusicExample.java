package examples;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.model.OnGetCheckListener;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.presenter.PrimeNodePresenter;
import com.zentalia.amazonmusic_library.presenter.account.AMAccessTokenPresenter;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.ApiConfig;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.OnPrimeMusicListener;
import com.zentalia.amazonmusic_library.utils.RetrofitServiceManager;
import com.zentalia.amazonmusic_library.view.INodeView;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;

import java.net.URLEncoder;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.amazonmusic.AmazonMusicStandIn;

/**
 * The Amazon Music library's example (README: mvn -q test -Dtest=AmazonMusicExample): the host's
 * part (INodeView and OnPrimeMusicListener) against the music stand-in. It browses the root, opens
 * a child, a local child and the root's next page, searches, then signs in through to the device
 * login, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonMusicExample implements INodeView, OnPrimeMusicListener {
    private List<NodeInfo> rows;
    private String nextPage;
    private int pages;
    private boolean loading;
    private AMTokenBean token;
    private String deviceParam;

    @Test
    public void run() throws Exception {
        try (AmazonMusicStandIn standIn = new AmazonMusicStandIn()) {
            RetrofitServiceManager.hostOverride = standIn.getUrl();
            AMConfig.mOnPrimeMusicListener = this;
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            PrimeNodePresenter presenter = new PrimeNodePresenter(activity, this);

            System.out.println("== root");
            presenter.getNodeData("", "");
            waitForPage();
            List<NodeInfo> root = rows;
            String rootNext = nextPage;
            System.out.println("== child " + root.get(0).getTitle());
            presenter.getNodeData(root.get(0).getDescription(), "");
            waitForPage();
            System.out.println("== local child " + root.get(2).getTitle());
            presenter.getNodeDataByLocal(root.get(2));
            waitForPage();
            System.out.println("== next page of the root (" + rootNext + ")");
            presenter.getNodeData("", rootNext);
            waitForPage();
            System.out.println("== search \"light\"");
            presenter.getNodeDataBySearch("light");
            waitForPage();

            System.out.println("== sign in");
            AMAccessTokenPresenter account = new AMAccessTokenPresenter();
            account.getAccessToken("example-code", "client-id", "client-secret",
                    URLEncoder.encode(ApiConfig.REDIRECT_URL, "UTF-8"), new OnGetDataListener() {
                        @Override
                        public void onSuccess(Object data) {
                            token = (AMTokenBean) data;
                            System.out.println("tokens: " + token.getAccess_token() + " / " + token.getRefresh_token()
                                    + ", expires in " + token.getExpires_in() + " s");
                        }

                        @Override
                        public void onError(Exception e) {
                            System.out.println("sign-in failed: " + e);
                        }
                    });
            waitFor(() -> token != null);
            account.setAccessToken(activity, 1, "0123456789abcdef-speaker", token);
            waitFor(() -> deviceParam != null);
        } finally {
            RetrofitServiceManager.hostOverride = null;
            AMConfig.mOnPrimeMusicListener = null;
        }
    }

    private void waitForPage() {
        int seen = pages;
        waitFor(() -> pages > seen && !loading);
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    // INodeView: the page that lists a node.

    @Override
    public void showLoading() {
        loading = true;
    }

    @Override
    public void hideLoading() {
        loading = false;
    }

    @Override
    public void showErrorView() {
        System.out.println("error view");
        pages++;
    }

    @Override
    public void hideErrorView() {
        System.out.println("error view hidden");
    }

    @Override
    public void showBuyDialog(String error) {
        System.out.println("needs a subscription: " + error);
        pages++;
    }

    @Override
    public void showErrorport(String error) {
        System.out.println("message: " + error);
        pages++;
    }

    @Override
    public void setNodeData(List<NodeInfo> rows, NodeType pageType, boolean isCanLoadMore, String nextPage) {
        System.out.println("page " + pageType + (isCanLoadMore ? ", more at " + nextPage : ", last page"));
        for (NodeInfo row : rows) {
            System.out.println("  " + row.getNodeType() + "  " + row.getTitle()
                    + (row.getSubtitle().isEmpty() ? "" : " | " + row.getSubtitle())
                    + (row.getArtist().isEmpty() ? "" : " | " + row.getArtist())
                    + (row.getImgUrl() == null ? "" : " | " + row.getImgUrl())
                    + (row.isHavChild() ? " -> " + row.getDescription() : "")
                    + (row.getExplanation() == null ? "" : " | " + row.getExplanation()));
        }
        this.rows = rows;
        this.nextPage = nextPage;
        pages++;
    }

    // OnPrimeMusicListener: the host app's side.

    @Override
    public void indexBack(FragmentActivity activity) {
        System.out.println("back to the index");
    }

    @Override
    public void showLoading(FragmentActivity activity) {
        loading = true;
    }

    @Override
    public void hideLoading(FragmentActivity activity) {
        loading = false;
    }

    @Override
    public void showErrorReports(FragmentActivity activity, String dbError) {
        System.out.println("error report: " + dbError);
    }

    @Override
    public void showDialog(FragmentActivity activity, String zoneName, String message, String string, String cancle,
                           int type, OnGetCheckListener listener) {
        System.out.println("dialog " + zoneName + ": " + message + " [" + string + "] [" + cancle + "]");
    }

    @Override
    public void gotoDeviceLogin(FragmentActivity activity, int framid, String param, String deviceuuid) {
        System.out.println("device login for " + deviceuuid + ": " + param);
        deviceParam = param;
    }

    @Override
    public void gotoLogout(FragmentActivity activity, int framid) {
        System.out.println("logout");
    }

    @Override
    public void hideMiniBar(boolean isHide) {
        System.out.println("mini bar " + (isHide ? "hidden" : "shown"));
    }

    @Override
    public void GotoBuy(FragmentActivity activity, String number) {
        System.out.println("buy " + number);
    }

    @Override
    public void gotoPlay(FragmentActivity activity, NodeInfo nodeInfo, boolean isNew, int size, int type, String code,
                         int page, String cookie) {
        System.out.println("play " + nodeInfo.getPlayableself());
    }

    @Override
    public void setExplicit(Context context, int explicit) {
        System.out.println("explicit filter " + explicit);
    }

    @Override
    public void showCloseExplicit(FragmentActivity activity, NodeItemAdapter search) {
        System.out.println("explicit rows hidden from " + search.getCount() + " search rows");
    }
}
