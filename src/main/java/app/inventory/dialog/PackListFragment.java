/*
 * Shows a paged list of packs for one status, taken from the fragment arguments, fetched through
 * PackApi with a page token. Pull-to-refresh, searchPacks and deferred reloads all empty the token
 * and call requestPacks, while load-more calls requestPacks with the token from the last reply.
 * The reply handler clears the list only when the token is still empty, appends the page, and sets
 * the footer from the page size. The needsRefresh flag postpones a reload until onResume or until
 * the home activity switches to this page, and requestCount drops replies to requests that a newer
 * one has replaced.
 */
package app.inventory.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.dratavia.poststation.R;
import com.dratavia.poststation.api.common.model.PageToken;
import com.dratavia.poststation.api.vo.PackVO;
import com.dratavia.poststation.inventory.PackDetailsActivity;
import com.dratavia.poststation.main.HomeActivity;
import com.dratavia.poststation.widget.CircleImageView;

import app.activity.BaseFragment;
import app.net.api.PackApi;
import app.net.core.ApiClient;
import app.net.core.BaseCallback;
import app.util.Constants;
import app.util2.DateUtils;
import app.util2.ImageLoader;
import app.util2.PackUtil;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import widget.adapter.ItemViewHolder;
import widget.adapter.SingleLayoutAdapter;
import app.listeners.ViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class PackListFragment extends BaseFragment{

    private PtrClassicFrameLayout refreshLayout;

    /**
     * Passed to the adapter in initViews; requestPacks only clears and appends it, never replaces
     * it, and then notifies the adapter.
     */
    private ArrayList<PackVO> packs = new ArrayList<>();

    private ListView listView;

    /**
     * Read from the "status" argument in onCreateView and sent with every request; it stays 0 when
     * there are no arguments.
     */
    private int status;

    /**
     * An empty token marks the next reply as a first page, so that reply clears the list; a
     * non-empty token makes requestPacks fetch the page after the last one received.
     */
    private String pageToken = "";
    /**
     * Also decides the footer: a reply shorter than this ends load-more.
     */
    private Integer pageSize = 5;
    /**
     * One map is reused for every request; all four keys are written again before each call.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    private SingleLayoutAdapter<PackVO> adapter;
     /**
      * Set to "" in onCreate; updateSearch calls equals on it, so it must be non-null when that
      * runs.
      */
     private String search ;
    /**
     * Counts the requests sent; only the reply to the latest one is shown.
     */
    private int requestCount;

    /**
     * Whether this fetches the first page or the next one depends only on pageToken at call time;
     * callers that want a fresh list empty it first, as reload does.
     */
    private void requestPacks(){
        requestParams.put("size", pageSize + "");
        requestParams.put("token", pageToken);
        requestParams.put("status", status+"");
        requestParams.put("search", search);
        // Captured per request so each callback can tell whether a newer request was sent after
        // it.
        final int request = ++requestCount;

        ApiClient.getInstance().createService(PackApi.class)
                .getPackPage(requestParams)
                .enqueue(new BaseCallback<PageToken<PackVO>>() {
                    @Override
                    public void onSuccess(PageToken<PackVO> body, String message, Long timestamp) {

                        // The response can arrive after the host activity has finished, or after a
                        // newer request was sent. In that case no view is touched.
                        if(getActivity() == null || getActivity().isFinishing() || request != requestCount){
                            return;
                        }
                        // The token is tested before it is overwritten below. Clearing here rather
                        // than when the request is sent keeps the old rows visible until the new
                        // ones arrive.
                        if(TextUtils.isEmpty(pageToken)){
                            refreshLayout.refreshComplete();
                            if(!refreshLayout.isLoadMoreEnable()){
                                refreshLayout.setLoadMoreEnable(true);
                            }
                            packs.clear();
                        }
                        // The next load-more sends this token, continuing from the end of this
                        // page.
                        pageToken = body.getToken();
                        packs.addAll(body.getList());
                        adapter.notifyDataSetChanged();
                        // The empty text appears only when the whole list is empty. With pageSize
                        // 5, a page of 3 calls loadMoreComplete(false) and a page of 5 calls loadMoreComplete(true).
                        if(packs.size() == 0){
                            refreshLayout.showEmptyFooter("暂无包裹记录");
                        }else if(body.getList().size() < pageSize){
                            refreshLayout.loadMoreComplete(false);
                        }else if(body.getList().size() == pageSize){
                            refreshLayout.loadMoreComplete(true);
                        }
                    }

                    @Override
                    public void onError(PageToken<PackVO> body, String message) {
                        // Same guard as onSuccess: stale or late replies leave the indicators
                        // alone.
                        if(getActivity() == null || getActivity().isFinishing() || request != requestCount){
                            return;
                        }
                        // The error toast comes from BaseCallback; the old rows stay and the
                        // request's indicator stops, so the user can pull or load more again.
                        if(TextUtils.isEmpty(pageToken)){
                            refreshLayout.refreshComplete();
                        }else{
                            refreshLayout.loadMoreComplete(true);
                        }
                    }
                });


    }

    /**
     * Pull-to-refresh goes through reload, so it restarts from the first page; load-more calls
     * requestPacks directly and keeps the current token.
     */
    private void setupRefresh(){
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // A zero delay runs the reload from the view's message queue after onRefreshBegin
                // has returned, not inside it.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The footer is hidden before the first page reloads; onSuccess makes it
                        // show again through showEmptyFooter or loadMoreComplete.
                        refreshLayout.setFooterVisibility(false);
                        reload();

                    }
                }, 0);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void loadMore() {

                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The token is left as is here, so the reply is appended below the rows
                        // already shown.
                        requestPacks();
                    }
                }, 0);

            }
        });
    }

    /**
     * Must run before setupRefresh and before any request, because both the reply handler and the
     * refresh setup use refreshLayout and adapter.
     */
    private void initViews(View view){
        refreshLayout = view.findViewById(R.id.pull_refresh_view);

        listView = view.findViewById(R.id.lv_list);
        adapter = new SingleLayoutAdapter<PackVO>(getContext(), R.layout.inventory_pack_list_item,this.packs) {
            @Override
            public void convert(ItemViewHolder holder, PackVO pack,int position) {
                if(pack != null){
                    holder.setOnClickListener(R.id.layout_content, new ViewClickListener() {
                        @Override
                        public void handleClick(View view) {
                            Bundle bundle=new Bundle();
                            // The details screen receives the pack id under the key "pack_id".
                            bundle.putString("pack_id",pack.getId());
                            openActivity(PackDetailsActivity.class,bundle);
                        }
                    });

                    CircleImageView brandIvView = holder.getView(R.id.iv_brand_logo);
                    ImageLoader.load(pack.getBrand().getLogo(), brandIvView);
                    holder.setText(R.id.tv_mobile, PackUtil.formatPhone(pack.getPhone()));
                    holder.setText(R.id.tv_pack_no,pack.getNo());
                    // A TYPE_INVALID SMS status shows a fixed gray label; any other value indexes
                    // SEND_STATUS_LABELS and is red only for TYPE_DEFAULT.
                    if(pack.getSmsStatus().equals(Constants.TYPE_INVALID)){
                        holder.setTextColor(R.id.iv_sms_status,R.color.gray_99);
                        holder.setText(R.id.iv_sms_status,"不发送");
                    }else{
                        holder.setTextColor(R.id.iv_sms_status,pack.getSmsStatus().equals(Constants.TYPE_DEFAULT)?R.color.red_ec1b26:R.color.gray_99);
                        holder.setText(R.id.iv_sms_status,Constants.SEND_STATUS_LABELS[pack.getSmsStatus()]);
                    }

                    // A null doorDelivery counts the same as any value other than 1.
                    if(pack.getDoorDelivery()!=null && pack.getDoorDelivery() == 1){
                        holder.setInvisible(R.id.tv_door_delivery, true);
                        holder.setText(R.id.tv_door_delivery,"需派送");
                    }else {
                        holder.setInvisible(R.id.tv_door_delivery, false);
                    }

                    if(pack.getDetainedDays()!=null&&pack.getDetainedDays()>1 &&(pack.getStatus().equals(Constants.TYPE_NONE)) ){
                        holder.setText(R.id.tv_status_desc,"滞留"+pack.getDetainedDays()+"天");
                    }else {
                        holder.setText(R.id.tv_status_desc,"");
                    }

                    holder.setText(R.id.tv_pickup_code, pack.getPickupCode());
                    holder.setText(R.id.tv_time,DateUtils.formatSmart(pack.getInAt()));
                    // For TYPE_NONE with detainedDays 3 this yields "滞留3天" in red; with
                    // detainedDays 0 or null it yields "待出库" in gray; any status other than
                    // TYPE_NONE, TYPE_ONE or TYPE_TWO leaves an empty gray text.
                    String status = "";
                    String days="";
                    if(pack.getStatus().equals(Constants.TYPE_NONE)) {
                        if (pack.getDetainedDays()!=null &&pack.getDetainedDays()>=1){
                            days="滞留" + pack.getDetainedDays() + "天";
                        }else {
                            status = "待出库";
                        }
                    } else if(pack.getStatus().equals(Constants.TYPE_TWO))
                        status = "已退件";
                    if(pack.getStatus().equals(Constants.TYPE_ONE))
                        status = "已出库";

                    if (!TextUtils.isEmpty(days)){
                        holder.setTextColor(R.id.tv_status_desc,R.color.red_ec1b26);
                        holder.setText(R.id.tv_status_desc, days);
                    }else {
                        holder.setTextColor(R.id.tv_status_desc,R.color.gray_99);
                        holder.setText(R.id.tv_status_desc, status);
                    }

                    // When helpSign is set, the status picks which upload field is shown: in for
                    // TYPE_NONE, out for TYPE_ONE, back for TYPE_TWO. In each case null reads
                    // "待上传", 1 reads "上传成功", and any other value reads "上传失败"; red is used only
                    // for 0.
                    if(pack.getHelpSign()==null||pack.getHelpSign()==0){
                        holder.setInvisible(R.id.tv_sync_status,false);
                    }else {
                        //入库待同步，出库待同步，退件待同步
                        if (pack.getStatus().equals(Constants.TYPE_NONE)) {
                            holder.setInvisible(R.id.tv_sync_status,true);
                            holder.setTextColor(R.id.tv_sync_status,pack.getInStatus() != null && pack.getInStatus() == 0?R.color.red_ec1b26:R.color.gray_99);
                            holder.setText(R.id.tv_sync_status,pack.getInStatus() == null ? "待上传" : (pack.getInStatus() == 1 ? "上传成功" : "上传失败"));
                        } else if (pack.getStatus().equals(Constants.TYPE_ONE)) {
                            holder.setInvisible(R.id.tv_sync_status,true);
                            holder.setTextColor(R.id.tv_sync_status,pack.getOutStatus() != null && pack.getOutStatus() == 0?R.color.red_ec1b26:R.color.gray_99);
                            holder.setText(R.id.tv_sync_status,pack.getOutStatus() == null ? "待上传" : (pack.getOutStatus() == 1 ? "上传成功" : "上传失败"));
                        } else if (pack.getStatus().equals(Constants.TYPE_TWO)) {
                            holder.setInvisible(R.id.tv_sync_status,true);
                            holder.setTextColor(R.id.tv_sync_status,pack.getBackStatus() != null && pack.getBackStatus() == 0?R.color.red_ec1b26:R.color.gray_99);
                            holder.setText(R.id.tv_sync_status,pack.getBackStatus() == null ? "待上传" : (pack.getBackStatus() == 1 ? "上传成功" : "上传失败"));
                        } else {
                            holder.setInvisible(R.id.tv_sync_status,false);
                        }
                    }
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Set in onAttach and cleared in onDetach; setUserVisibleHint checks it for null, so
     * visibility changes while detached do nothing.
     */
    private HomeActivity homeActivity;
    


    /**
     * Emptying the token makes the coming reply replace the list instead of appending to it.
     */
    public void reload(){
        pageToken="";
        requestPacks();
    }

    /**
     * Set in onCreate, by markStale, and by updateSearch when the text changes; cleared just
     * before the reload that uses it in onResume or setUserVisibleHint.
     */
    private boolean needsRefresh;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity is not a HomeActivity.
        homeActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needsRefresh = true;
        search="";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_refresh_list_layout, container, false);
        Bundle bundle = getArguments();
        if(bundle != null){
            status = bundle.getInt("status",0);
        }
        initViews(view);
        setupRefresh();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.homeActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A hidden fragment keeps the flag set, so the reload waits for setUserVisibleHint(true).
        if(getUserVisibleHint()) {
            if(needsRefresh){
                needsRefresh = false;
                reload();
            }
        }
        
    }

    /**
     * Reloads right away whatever the visibility, unlike updateSearch, which only marks the list
     * stale.
     */
    public void searchPacks(String text) {
        search = text;
        reload();
    }
    

    public void markStale(){
        needsRefresh = true;
    }
    
    public void updateSearch(String text){
        // Unchanged text leaves needsRefresh alone, so switching tabs does not cause a needless
        // reload.
        if(search.equals(text)) return;
        search = text;
        needsRefresh = true;
    }


    /**
     * 首页切换到本页时，按需刷新包裹列表
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view check matters: before onCreateView there is no view, and the flag stays set so
        // that onResume does the first load.
        if(homeActivity!=null&&homeActivity.getCurrentIndex()==1&&isVisibleToUser && getView() != null){
            if(needsRefresh){
                needsRefresh = false;
                reload();
            }
        }
    }
}
