package com.pelledor.taidiassistant.Activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelledor.taidiassistant.BotBackend.BotAI;
import com.pelledor.taidiassistant.Data.MsgData;
import com.pelledor.taidiassistant.Event.AddMsgEvent;
import com.pelledor.taidiassistant.Event.BluetoothEvent;
import com.pelledor.taidiassistant.Event.KeyboardEvent;
import com.pelledor.taidiassistant.Event.RefreshMsgListEvent;
import com.pelledor.taidiassistant.Event.ShowToastEvent;
import com.pelledor.taidiassistant.Event.SimpleEvent;
import com.pelledor.taidiassistant.Event.SpeechRecognitionEvent;
import com.pelledor.taidiassistant.Event.SpeechSynthesizationEvent;
import com.pelledor.taidiassistant.Event.UserActionEvent;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Speech.BluetoothHeadsetUtil;
import com.pelledor.taidiassistant.Speech.MySpeechRecognizer;
import com.pelledor.taidiassistant.Speech.MySpeechSynthesizer;
import com.pelledor.taidiassistant.Util.LocationUtil;
import com.pelledor.taidiassistant.Util.StrUtil;
import com.pelledor.taidiassistant.Util.UserActionUtil;
import com.pelledor.taidiassistant.View.Adapter.MsgListAdapter;
import com.pelledor.taidiassistant.View.CustomView.HintList;
import com.pelledor.taidiassistant.View.CustomView.MyTitleBar;
import com.pelledor.taidiassistant.View.CustomView.QuickFunctionsPanel;
import com.pelledor.taidiassistant.View.CustomView.VoiceDialog;
import com.pelledor.taidiassistant.View.Fragment.QuickFunctionsFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen: the message list (older messages paged in on pull), the hints while it is
 * empty, the input bar over the quick-functions panel. Replies arrive as AddMsgEvent and are
 * spoken here.
 */
public class MainActivity extends BaseActivity implements QuickFunctionsFragment.OnQuickFunctionItemClickListener {

    private SwipeRefreshLayout vRefreshLayout;
    private RecyclerView vMsgList;
    private HintList vHintList;
    private EditText vInputText;
    private QuickFunctionsPanel vQuickFunctionsPanel;

    private MsgListAdapter mAdapter;
    private List<UserActionEvent> mUserActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initFields();
        initViews();
        EventBus.getDefault().register(this);
        LocationUtil.refreshLocation();
    }

    @Override
    protected void initFields() {
        mAdapter = new MsgListAdapter(MsgData.getMsgList());
        mUserActions = new ArrayList<>();
    }

    @Override
    protected void initViews() {
        MyTitleBar _titleBar = findViewById(R.id.title_bar);
        _titleBar.setOnNavIconClickListener(this);

        vMsgList = findViewById(R.id.msg_list);
        vMsgList.setLayoutManager(new LinearLayoutManager(this));
        vMsgList.setAdapter(mAdapter);

        vRefreshLayout = findViewById(R.id.refresh_layout);
        vRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MsgData.loadMore();
            }
        });

        vHintList = findViewById(R.id.hint_list_view);
        vHintList.setVisibility(MsgData.size() == 0 ? View.VISIBLE : View.GONE);

        vInputText = findViewById(R.id.input_text);
        vInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendInput();
                    return true;
                }
                return false;
            }
        });

        vQuickFunctionsPanel = findViewById(R.id.quick_functions_panel);
        vQuickFunctionsPanel.setLockLayout(findViewById(R.id.lock_layout));

        findViewById(R.id.send_button).setOnClickListener(this);
        findViewById(R.id.voice_button).setOnClickListener(this);
        findViewById(R.id.quick_functions_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_button:
                sendInput();
                break;
            case R.id.voice_button:
                MySpeechRecognizer.getInstance().startListening();
                break;
            case R.id.quick_functions_button:
                vQuickFunctionsPanel.callOnSwitch();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Blank input is not sent and stays in the box.
     */
    private void sendInput() {
        String _text = vInputText.getText().toString();
        if (StrUtil.isEmptyString(_text)) return;
        BotAI.sendMsg(_text.trim());
        vInputText.setText("");
    }

    @Override
    public void onQuickFunctionItemClicked(TextView item) {
        String _name = item.getText().toString();
        switch (_name) {
            case "设置":
                SettingsActivity.launch(this);
                break;
            case "帮助":
                HelpActivity.launch(this);
                break;
            case "关于":
                AboutActivity.launch(this);
                break;
            case "反馈":
                FeedbackActivity.launch(this);
                break;
            case "清屏":
                MsgData.clearCache();
                break;
            default:
                BotAI.sendMsg(_name);
                break;
        }
        vQuickFunctionsPanel.hide();
    }

    @Override
    public void onBackPressed() {
        if (vQuickFunctionsPanel.isVisible()) {
            vQuickFunctionsPanel.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Leaving the chat screen stores the services used since and uploads the statistics.
     */
    @Override
    protected void onStop() {
        super.onStop();
        UserActionUtil _userActionUtil = UserActionUtil.UserUtil.INSTANCE.getInstance();
        if (!mUserActions.isEmpty()) {
            _userActionUtil.addUserAction(mUserActions);
            mUserActions.clear();
        }
        _userActionUtil.postData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mAdapter.unregisterAllHolders();
        super.onDestroy();
    }

    private void scrollToBottom() {
        vMsgList.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddMsgEvent(AddMsgEvent event) {
        vHintList.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        if (event.isScroll()) scrollToBottom();
        if (event.isRead()) {
            MySpeechSynthesizer _synthesizer = MySpeechSynthesizer.getInstance();
            if (event.isStopReading()) _synthesizer.stop();
            if (event.getOnSpeechFinish() != null) {
                _synthesizer.speak(event.getTextRead(), event.getOnSpeechFinish());
                event.clearOnSpeechFinish();
            } else {
                _synthesizer.speak(event.getTextRead(), event.isLoop());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMsgListEvent(RefreshMsgListEvent event) {
        vRefreshLayout.setRefreshing(false);
        if (event.hasMore()) {
            vHintList.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            vMsgList.scrollToPosition(event.getNewItemCount());
        } else {
            Toast.makeText(this, "没有更早的消息了", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSimpleEvent(SimpleEvent event) {
        switch (event.getDescription()) {
            case "show hint list":
                mAdapter.notifyDataSetChanged();
                vHintList.refreshHintList();
                vHintList.setVisibility(View.VISIBLE);
                break;
            case "wake up":
                MySpeechRecognizer.getInstance().startListening();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowToastEvent(ShowToastEvent event) {
        Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardEvent(KeyboardEvent event) {
        if (event.isShowed()) scrollToBottom();
    }

    /**
     * Only a reply of the loop is spoken with ID_SEND_EVENT; when it ends, listening starts again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechSynthesizationEvent(SpeechSynthesizationEvent event) {
        if (!event.isStart()) MySpeechRecognizer.getInstance().startListening();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechRecognitionEvent(SpeechRecognitionEvent event) {
        if (event.isStart()) {
            VoiceDialog.getInstance(this).show();
        } else {
            VoiceDialog.getInstance(this).dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothEvent(BluetoothEvent event) {
        MySpeechSynthesizer.switchParams(event.isConnected());
        if (event.isConnected())
            BluetoothHeadsetUtil.startMic();
        else
            BluetoothHeadsetUtil.stopMic();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserActionEvent(UserActionEvent event) {
        mUserActions.add(event);
    }
}
