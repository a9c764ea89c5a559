/*
 * Shows the stored users on the watering list, lets the user remove them, and edits three Config2
 * values: the watering count, a planned time string and an on/off switch. onCreate loads those
 * values into the labels and checkbox; onResume calls loadList, which filters UserUtil's users by
 * WaterListUtil's ID list into UserListAdapter. onClick opens an input dialog for the count or the
 * time, and each saves to Config2 and updates its label; onCheckedChanged saves the switch at
 * once.
 */
package z.houbin.em.energy.ui.ant;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import z.houbin.em.energy.R;
import z.houbin.em.energy.config.Config2;
import z.houbin.em.energy.data.table.AliUser;
import z.houbin.em.energy.ui.base.BaseListActivity;
import z.houbin.em.energy.util.UserUtil;
import z.houbin.em.energy.util.WaterListUtil;

public class WaterActivity extends BaseListActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Kept as a field so the count dialog can refresh it after saving.
     */
    private TextView countLabel;
    /**
     * Shows the saved time and, being any view other than water_count, opens the time dialog in
     * onClick.
     */
    private TextView waterMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water);
        findViewById(R.id.water_count).setOnClickListener(this);
        countLabel = findViewById(R.id.water_count_label);
        waterMode = findViewById(R.id.water_mode);
        waterMode.setOnClickListener(this);
        Config2 config2 = Config2.get();
        waterMode.setText("定时浇水");
        // Label reads 定时浇水 then the saved time in parentheses, 00:00 when none is stored.
        waterMode.append("(" + config2.get("KEY_WATER_PLAN", "00:00") + ")");

        CheckBox cbEnable = findViewById(R.id.cb_water_plan_switch);
        // Setting the state before attaching the listener keeps the restore from firing
        // onCheckedChanged and saving again.
        cbEnable.setChecked(Config2.get().get("KEY_WATER_PLAN_SWITCH", false));
        cbEnable.setOnCheckedChangeListener(this);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            }
        });

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView textView = findViewById(android.R.id.empty);
        textView.setText("浇水列表为空,请从好友列表添加!");
        // Defaults to 3 when nothing is saved, the upper bound the count dialog clamps to.
        int count = Config2.get().get("KEY_WATER_COUNT", 3);
        countLabel.setText(count + "次");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //监听左上角返回键,结束当前activity
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo());
        AliUser user = (AliUser) getListAdapter().getItem((int) (menuInfo.id));
        if (user == null) {
            return super.onContextItemSelected(item);
        }
        // The single menu entry is the only one shown, and its id is not checked: any pick removes
        // the user and rebuilds the list.
        WaterListUtil.removeFromWaterUserList(getApplicationContext(), user.getUserId());
        loadList();
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadList();
    }

    private void loadList() {
        getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                contextMenu.setHeaderTitle("操作");
                contextMenu.add(0, 3, 0, "移除浇水列表");
            }
        });
        setListAdapter(new UserListAdapter(UserUtil.getAliUserList(getApplicationContext()), WaterListUtil.getWaterStringList(getApplicationContext())));
    }

    @Override
    public void onClick(View view) {
        // Only water_count is tested by id; every other view using this listener, here waterMode,
        // opens the time dialog.
        if (view.getId() == R.id.water_count) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("设置次数");
            final EditText editText = new EditText(getApplicationContext());
            editText.setHint("1-3");
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(editText);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Editable text = editText.getText();
                    // Empty input only closes the dialog. Otherwise the number is clamped to 1..3,
                    // so 0 becomes 1 and 7 becomes 3. A value past int range, such as 99999999999,
                    // fails to parse and is swallowed, leaving the saved count and label
                    // unchanged.
                    if (text.length() != 0) {
                        try {
                            int count = Integer.parseInt(text.toString());
                            if (count >= 3) {
                                count = 3;
                            } else if (count <= 1) {
                                count = 1;
                            }
                            Config2 config2 = Config2.get();
                            config2.set("KEY_WATER_COUNT", count);
                            config2.save();
                            countLabel.setText(count + "次");
                        } catch (Exception ignored) {

                        }
                    }
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("时间设置");
            final EditText editText = new EditText(getApplicationContext());
            editText.setHint("例如:  12:00");
            builder.setView(editText);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Editable text = editText.getText();
                    if (text.length() != 0) {
                        String s = text.toString();
                        // The only format test is a colon: 12:00 or 7:5 is saved verbatim, while
                        // input without one shows a toast and saves nothing.
                        if (s.contains(":")) {
                            Config2 config2 = Config2.get();
                            config2.set("KEY_WATER_PLAN", s);
                            config2.save();
                            waterMode.setText("定时浇水");
                            // Appends the field's current text, the same string just saved as s.
                            waterMode.append("(" + editText.getText() + ")");
                        } else {
                            Toast.makeText(WaterActivity.this, "请按格式设置  时:分", Toast.LENGTH_SHORT).show();
                        }
                    }
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Persists every toggle under KEY_WATER_PLAN_SWITCH immediately; no other step is needed.
        Config2 config2 = Config2.get();
        config2.set("KEY_WATER_PLAN_SWITCH", b);
        config2.save();
    }

    private class UserListAdapter extends BaseAdapter {
        private List<AliUser> friendList = new ArrayList<>();

        /**
         * Keeps only users whose ID is in waterList, flags each as a water user and sorts by
         * AliUser's natural ordering; users A, B, C with waterList [C, Z] give one row, C.
         */
        UserListAdapter(List<AliUser> list, List<String> waterList) {
            for (AliUser user : list) {
                if (waterList.contains(user.getUserId())) {
                    user.setWaterUser(true);
                    friendList.add(user);
                }
            }
            Collections.sort(friendList);
        }

        @Override
        public int getCount() {
            return friendList.size();
        }

        @Override
        public AliUser getItem(int i) {
            return friendList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.item_users, null);
                holder = new ViewHolder();
                holder.name = view.findViewById(R.id.item_name);
                holder.userId = view.findViewById(R.id.item_user_id);
                holder.index = view.findViewById(R.id.item_index);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.index.setText(String.valueOf(i + 1));
            holder.name.setText(getItem(i).getDisplayName());
            holder.userId.setText(getItem(i).getUserId());
            // The onCreate click listener's notifyDataSetChanged is what repaints this color after
            // a tap.
            if (getListView().isItemChecked(i)) {
                view.setBackgroundColor(Color.BLUE);
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
            return view;
        }
    }

    private class ViewHolder {
        public TextView index;
        public TextView name;
        public TextView userId;
    }
}
