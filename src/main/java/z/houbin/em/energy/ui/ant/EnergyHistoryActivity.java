/*
 * Shows the current account's collection records as a sorted list, sums them into the action bar
 * subtitle, and checks the installed package against a remote version record. onCreate registers a
 * five-entry context menu, then calls loadList and check. loadList reads the account ID from
 * Config2, loads the records through CollectHelper and hands the same list to setSummary and
 * HistoryAdapter. check asks a Bmob query for the record matching this versionName and compares
 * its MD5 and size with the local package file; on a mismatch or an empty result it writes false
 * under KEY_DO.
 */
package z.houbin.em.energy.ui.ant;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import z.houbin.em.energy.R;
import z.houbin.em.energy.bean.CollectResult;
import z.houbin.em.energy.bean.Version;
import z.houbin.em.energy.config.Config2;
import z.houbin.em.energy.log.CrashUtil;
import z.houbin.em.energy.ui.base.BaseListActivity;
import z.houbin.em.energy.util.CollectHelper;

/**
 * 收取记录
 */
public class EnergyHistoryActivity extends BaseListActivity {

    /**
     * Kept as a field so setSummary can set the subtitle later; it stays null when the activity
     * has no action bar.
     */
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Item ids 0 to 4 registered here are the cases in onContextItemSelected, so adding or
        // renumbering an entry needs a matching case there.
        getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                contextMenu.setHeaderTitle("操作");
                contextMenu.add(0, 0, 0, "加入能量白名单");
                contextMenu.add(0, 1, 0, "加入赶鸡白名单");
                contextMenu.add(0, 2, 0, "加入浇水列表");
                contextMenu.add(0, 3, 0, "查看个人信息");
                contextMenu.add(0, 4, 0, "查看蚂蚁森林");
            }
        });
        loadList();
        // check only hands a listener to the query, so the comparison runs in the callback and not
        // before onCreate returns.
        check();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //监听左上角返回键,结束当前activity
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sorts each record into one of three sums. A type containing 帮收 counts as helped; otherwise,
     * a user ID equal to myID counts as taken and any other counts as stolen, with maxEnergy
     * holding the largest single stolen amount. Example: (帮收, 5), (mine, 10), (friend, 7),
     * (friend, 12) gives 偷:19,收:10,帮:5,最大:12. An empty list gives four zeros.
     */
    private void setSummary(List<CollectResult> collectResultList, String myID) {
        int collectCount;
        int stealCount;
        int maxEnergy;
        int takeCount;

        collectCount = 0;
        stealCount = 0;
        takeCount = 0;
        maxEnergy = 0;
        for (CollectResult collectResult : collectResultList) {
            if (collectResult.getType().contains("帮收")) {
                collectCount = collectCount + collectResult.getCollectedEnergy();
            } else {
                if (collectResult.getUserId().equals(myID)) {
                    takeCount = takeCount + collectResult.getCollectedEnergy();
                } else {
                    stealCount = stealCount + collectResult.getCollectedEnergy();
                    if (collectResult.getCollectedEnergy() >= maxEnergy) {
                        maxEnergy = collectResult.getCollectedEnergy();
                    }
                }
            }
        }
        if (actionBar != null) {
            // Locale.CHINA fixes the number formatting whatever the device locale; the values
            // appear in the order stolen, taken, helped, largest.
            actionBar.setSubtitle(String.format(Locale.CHINA, "偷:%d,收:%d,帮:%d,最大:%d", stealCount, takeCount, collectCount, maxEnergy));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadList() {
        String myID = Config2.get().get("KEY_CURRENT_USER_ID", "");
        // Without a stored user ID there is nothing to look up, so the adapter and subtitle are
        // left as they were.
        if (TextUtils.isEmpty(myID)) {
            return;
        }
        List<CollectResult> collectResultList = CollectHelper.getCollectList(getApplicationContext(), myID);
        setSummary(collectResultList, myID);
        // HistoryAdapter sorts this same list in place after setSummary has read it; the sums do
        // not depend on order.
        setListAdapter(new HistoryAdapter(collectResultList));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo());
        // HistoryAdapter reports each position as its ID, so menuInfo.id is the row index that
        // getItem expects.
        CollectResult collect = (CollectResult) getListAdapter().getItem((int) (menuInfo.id));
        switch (item.getItemId()) {
            case 0:
                addEnergyWhiteList(collect.getUserId());
                // The three list-adding entries reload records and summary afterwards; the two
                // viewing entries do not.
                loadList();
                break;
            case 1:
                addChickWhiteList(collect.getUserId());
                loadList();
                break;
            case 2:
                addWaterList(collect.getUserId());
                loadList();
                break;
            case 3:
                gotoPersonUi(collect.getUserId());
                break;
            case 4:
                gotoAnt(collect.getUserId());
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 检查更新
     */
    private void check() {
        try {
            BmobQuery<Version> query = new BmobQuery<Version>();
            // Matches the installed versionName exactly and takes at most one record; a
            // NameNotFoundException from getPackageInfo is caught below.
            query.addWhereEqualTo("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            query.setLimit(1);
            query.findObjects(new FindListener<Version>() {
                @Override
                public void done(List<Version> list, BmobException e) {
                    // The exception argument is not examined; only a null or empty list leads to
                    // the error path.
                    if (list == null || list.isEmpty()) {
                        CrashUtil.error("check", "failed");
                        showUnknownError();
                        return;
                    }
                    Version version = list.get(0);
                    String localMd5 = getPackageMd5();
                    long s = getPackageSize();
                    // Both the MD5 text and the byte size must match; either difference logs both
                    // pairs and runs showUnknownError.
                    if (!localMd5.equals(version.getMd5()) || s != version.getSize()) {
                        CrashUtil.error("check", "local md5 " + localMd5);
                        CrashUtil.error("check", "remote md5 " + version.getMd5());
                        CrashUtil.error("check", "local s " + s);
                        CrashUtil.error("check", "remote s " + version.getSize());
                        showUnknownError();
                    }
                    Log.e("zxm", localMd5);
                    Log.e("zxm", s + "");
                }

                private void showUnknownError() {
                    CrashUtil.error("error", "901");
                    Toast.makeText(EnergyHistoryActivity.this, "unknown error", Toast.LENGTH_SHORT).show();
                    Config2 config2 = Config2.get();
                    // Saving persists the false KEY_DO value in Config2 beyond this activity.
                    config2.set("KEY_DO", false);
                    config2.save();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the installed package file in 1024-byte chunks into MD5 and returns lowercase hex; a
     * missing file or any exception returns an empty string.
     */
    private String getPackageMd5() {
        File file = new File(getPackageCodePath());
        if (!file.isFile()) {
            return "";
        }

        byte[] buffer = new byte[1024];
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            int len;
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // Signum 1 reads the digest as non-negative, so no minus sign appears; toString drops
        // leading zeros, so the text can be shorter than 32 characters.
        return bigInt.toString(16);
    }

    private long getPackageSize() {
        File file = new File(getPackageCodePath());
        return file.length();
    }

    /**
     * Holds the caller's list itself and sorts it in place by CollectResult's natural ordering;
     * the empty initial list is replaced at once.
     */
    private class HistoryAdapter extends BaseAdapter {
        private List<CollectResult> collectResultList = new ArrayList<>();

        HistoryAdapter(List<CollectResult> collectResultList) {
            this.collectResultList = collectResultList;
            Collections.sort(collectResultList);
        }

        @Override
        public int getCount() {
            return collectResultList.size();
        }

        @Override
        public CollectResult getItem(int i) {
            return collectResultList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated once and their TextViews cached in a ViewHolder tag; all four
            // texts are rewritten on every call, so a recycled row shows the new record.
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.item_history, null);
                holder = new ViewHolder();
                holder.name = view.findViewById(R.id.history_name);
                holder.count = view.findViewById(R.id.history_count);
                holder.type = view.findViewById(R.id.history_type);
                holder.time = view.findViewById(R.id.history_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setText(getItem(i).getUserName());
            // Reads collected-full, for example 12-30 for collected energy 12 and full energy 30.
            holder.count.setText(getItem(i).getCollectedEnergy() + "-" + getItem(i).getFullEnergy());
            holder.type.setText(getItem(i).getType());
            holder.time.setText(getItem(i).getTimeStr());
            return view;
        }
    }

    private class ViewHolder {
        public TextView name;
        public TextView count;
        public TextView type;
        public TextView time;
    }

}
