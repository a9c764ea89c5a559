/*
 * Help screen that connects six buttons to one click handler, plus an up arrow that closes the
 * screen. Two buttons talk to the rest of the app only through broadcasts with the action string
 * "z.houbin.em" and an "action" extra: one checks the plugin, the other requests a user sync, and
 * each runs after a confirmation dialog. The other buttons copy the stored current user id to the
 * clipboard, start a donation in Alipay when it is installed, and share the log file kept beside
 * the energy directory.
 */
package z.houbin.em.energy.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import z.houbin.em.energy.R;
import z.houbin.em.energy.config.Config2;
import z.houbin.em.energy.log.CrashUtil;
import z.houbin.em.energy.ui.base.BaseActivity;
import z.houbin.em.energy.util.AlipayDonate;
import z.houbin.em.energy.util.FileUtil;

/**
 * 说明页
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);
    // getActionBar returns null when the theme has no action bar, so the up arrow is enabled only
    // when one exists.
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // Each id must exist in activity_help, or findViewById returns null and setting the listener
    // throws. All six buttons share onClick, which tells them apart by view id.
    findViewById(R.id.help_check).setOnClickListener(this);
    findViewById(R.id.help_sync).setOnClickListener(this);
    findViewById(R.id.help_donate).setOnClickListener(this);
    findViewById(R.id.help_log).setOnClickListener(this);
    findViewById(R.id.help_feedback).setOnClickListener(this);
    findViewById(R.id.help_code).setOnClickListener(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // finish current activity
        finish();
        // Returning true marks the up arrow as handled, so the superclass does not process it
        // again.
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.help_code:
        // The empty default makes a missing id behave like an empty one, so the user gets the
        // failure toast and nothing is copied.
        String userId = Config2.get().get("KEY_CURRENT_USER_ID", "");
        if (TextUtils.isEmpty(userId)) {
          Toast.makeText(HelpActivity.this, "获取ID失败,请检查模块是否加载成功,文件权限是否足够", Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(HelpActivity.this, "已复制", Toast.LENGTH_SHORT).show();
          ClipboardManager clipboard =
              (ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
          if (clipboard != null) {
            // The clip label is null, so only the bare id text goes onto the clipboard.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, userId));
          }
        }
        break;
      case R.id.help_check:
        AlertDialog.Builder builder = new AlertDialog.Builder(HelpActivity.this);
        builder.setTitle("提示");
        builder.setMessage("请确保已经打开支付宝,如果点击继续没有任何反应,说明插件模块加载不成功");
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

            // 检查文件权限
            File dir = FileUtil.getEnergyDir();
            // The checks run in order. A directory in the file's place is reported first. After
            // that, only one branch can fire: create the file if it is absent, or else test
            // readability, then writability. Each failure is reported both as a toast and through
            // CrashUtil with its own code.
            File dataFile = new File(dir, ".data");

            if (dataFile.isDirectory()) {
              Toast.makeText(HelpActivity.this, "存储目录错误!", Toast.LENGTH_LONG).show();
              CrashUtil.error("error","201");
            }

            if (!dataFile.exists()) {
              try {
                dataFile.createNewFile();
              } catch (IOException e) {
                e.printStackTrace();
                CrashUtil.error("error","204");
                Toast.makeText(getApplicationContext(), "存储文件创建错误!", Toast.LENGTH_LONG).show();
              }
            } else if (!dataFile.canRead()) {
              Toast.makeText(getApplicationContext(), "数据不可读!", Toast.LENGTH_LONG).show();
              CrashUtil.error("error","202");
            } else if (!dataFile.canWrite()) {
              Toast.makeText(getApplicationContext(), "数据不可写!", Toast.LENGTH_LONG).show();
              CrashUtil.error("error","203");
            }

            // The broadcast is sent whether or not a check above failed, and the dialog closes
            // only after sending.
            Intent intent = new Intent("z.houbin.em");
            intent.putExtra("action", "checkPluginStatus");
            sendBroadcast(intent);
            dialog.dismiss();
          }
        });
        builder.show();
        break;
      case R.id.help_donate:
        // The donation code is passed on only when the client is present; otherwise the user just
        // sees a toast.
        if (AlipayDonate.hasInstalledAlipayClient(getApplicationContext())) {
          AlipayDonate.startAlipayClient(HelpActivity.this, "DONATE_CODE_PLACEHOLDER");
        } else {
          Toast.makeText(HelpActivity.this, "仅支持支付宝", Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.help_log:
        // The log sits in the parent of the energy directory, not inside it, under the name
        // .a.m.log.
        File logFile = new File(FileUtil.getEnergyDir().getParentFile(), ".a.m.log");
        FileUtil.shareFile(getApplicationContext(), logFile);
        break;
      case R.id.help_sync:
        // Reuses the builder variable declared in the help_check case, because both cases share
        // one switch scope. A new builder is created, so no settings from the other dialog carry
        // over.
        builder = new AlertDialog.Builder(HelpActivity.this);
        builder.setTitle("提示");
        builder.setMessage("请确认模块检测成功,并且支付宝处于运行状态!!!\r\n" + "同步时间取决于好友数量,请耐心等待");
        // Only this dialog has a cancel button; the check dialog offers only the continue button.
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
          }
        });
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Same action string as the plugin check; the two are told apart only by the
            // requestUserSync extra.
            Intent intent = new Intent("z.houbin.em");
            intent.putExtra("action", "requestUserSync");
            sendBroadcast(intent);
            dialog.dismiss();
            Toast.makeText(HelpActivity.this, "开始同步,请稍后查看好友列表", Toast.LENGTH_SHORT).show();
          }
        });
        builder.show();
        break;
    }
  }
}
