package com.pelledor.taidiassistant.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Util.HttpUtil;
import com.pelledor.taidiassistant.Util.LogUtil;
import com.pelledor.taidiassistant.Util.StrUtil;
import com.pelledor.taidiassistant.View.CustomView.MyTitleBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Feedback form with required text, an optional phone number and four picture slots, all sent as
 * one multipart request.
 */
public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.title_bar)
    MyTitleBar mTitleBar;
    @BindView(R.id.edit_text)
    EditText mEditText;
    @BindView(R.id.et_phone)
    EditText mPhone;
    @BindView(R.id.text_num)
    TextView mTextNum;
    @BindView(R.id.image_add_1)
    ImageView mImageAdd1;
    @BindView(R.id.image_del_1)
    ImageView imageDel1;
    @BindView(R.id.image_add_2)
    ImageView mImageAdd2;
    @BindView(R.id.image_del_2)
    ImageView imageDel2;
    @BindView(R.id.image_add_3)
    ImageView mImageAdd3;
    @BindView(R.id.image_del_3)
    ImageView imageDel3;
    @BindView(R.id.image_add_4)
    ImageView mImageAdd4;
    @BindView(R.id.image_del_4)
    ImageView imageDel4;
    @BindView(R.id.bt_send)
    Button btSend;
    /**
     * Key under which the picker returns the chosen paths; onActivityResult reads it.
     */
    public static final String EXTRA_RESULT = "select_result";
    /**
     * Slot i holds its own index as a string while empty and a picked file path once filled;
     * sending skips every slot still equal to its index.
     */
    private String[] resultArray = {"0","1","2","3"};

    public static void launch(Context context) {
        Intent _intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(_intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        initFields();
        initViews();

    }

    @Override
    protected void initFields() {

    }

    @Override
    protected void initViews() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 300, e.g. "42/300"; this listener only displays
                // the count.
                mTextNum.setText(mEditText.getText().length() + "/300");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        mTitleBar.setOnNavIconClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });

    }

    /**
     * One handler for the add and delete buttons of every slot and for send. Request codes 1 to 4
     * match slots 1 to 4 and must agree with onActivityResult.
     */
    @OnClick({R.id.image_add_1, R.id.image_add_2, R.id.image_add_3, R.id.bt_send, R.id.image_add_4,
            R.id.image_del_1,R.id.image_del_2,R.id.image_del_3,R.id.image_del_4
    })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_add_1:
                Intent intent1 = new Intent(FeedbackActivity.this, ImagePickerActivity.class);
                FeedbackActivity.this.startActivityForResult(intent1, 1);
                break;

            // Restores the placeholder image and the index value, marking slot 1 empty again.
            case R.id.image_del_1:
                mImageAdd1.setImageResource(R.drawable.feedback_add_pic);
                resultArray[0] = "0";
                imageDel1.setVisibility(View.GONE);
                break;

            case R.id.image_add_2:
                Intent intent2 = new Intent(FeedbackActivity.this, ImagePickerActivity.class);
                FeedbackActivity.this.startActivityForResult(intent2, 2);
                break;

            case R.id.image_del_2:
                mImageAdd2.setImageResource(R.drawable.feedback_add_pic);
                resultArray[1] = "1";
                imageDel2.setVisibility(View.GONE);
                break;

            case R.id.image_add_3:
                Intent intent3 = new Intent(FeedbackActivity.this, ImagePickerActivity.class);
                FeedbackActivity.this.startActivityForResult(intent3, 3);
                break;

            case R.id.image_del_3:
                mImageAdd3.setImageResource(R.drawable.feedback_add_pic);
                resultArray[2] = "2";
                imageDel3.setVisibility(View.GONE);
                break;
            case R.id.image_add_4:
                Intent intent4 = new Intent(FeedbackActivity.this, ImagePickerActivity.class);
                FeedbackActivity.this.startActivityForResult(intent4, 4);
                break;

            case R.id.image_del_4:
                mImageAdd4.setImageResource(R.drawable.feedback_add_pic);
                resultArray[3] = "3";
                imageDel4.setVisibility(View.GONE);
                break;

            case R.id.bt_send:
                // Whitespace-only text counts as empty and nothing is sent.
                if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                    Toast.makeText(FeedbackActivity.this, "我们需要您的宝贵意见，请填写", Toast.LENGTH_SHORT).show();
                } else {
                    // With no phone number only the text is sent; a non-empty number must pass
                    // validation first.
                    if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
                        String[] msg = {mEditText.getText().toString().trim(),};
                        // slots still holding their index placeholder have no picture
                        ArrayList<String> imagePaths = new ArrayList<>();
                        for(int i = 0;i<resultArray.length;i++) {
                            if (!resultArray[i].equals(String.valueOf(i))) {
                                imagePaths.add(resultArray[i]);
                            }
                        }
                        // The count argument 1 matches the single field in msg, followed by the
                        // picked paths and their number.
                        HttpUtil.postMultipart(Configs.BACKEND_HOST + "operation/feedback/", msg, 1, imagePaths, imagePaths.size(), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                LogUtil.e("反馈问题失败", e.toString());
                                // Network callbacks run off the main thread, so the toast is
                                // posted through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FeedbackActivity.this, "网络出错，请稍后再试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Success is read from the word "success" anywhere in the body;
                                // any other reply only logs the status code and leaves the form
                                // open.
                                if (response.body().string().contains("success")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(FeedbackActivity.this, "我们已经收到您的宝贵意见，谢谢", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });
                                } else {
                                    LogUtil.e("反馈问题失败", response.code());
                                }
                            }
                        });
                    } else {
                        // An invalid non-empty number blocks sending entirely rather than dropping
                        // the phone field.
                        if (StrUtil.isChinaPhoneLegal(mPhone.getText().toString().trim())) {
                            String[] msg = {mEditText.getText().toString().trim(),
                                    mPhone.getText().toString().trim()};
                            ArrayList<String> imagePaths = new ArrayList<>();
                            for(int i = 0;i<resultArray.length;i++) {
                                if (!resultArray[i].equals(String.valueOf(i))) {
                                    imagePaths.add(resultArray[i]);
                                }
                            }
                            // Count 2 here, matching the text and phone entries in msg.
                            HttpUtil.postMultipart(Configs.BACKEND_HOST + "operation/feedback/", msg, 2, imagePaths, imagePaths.size(), new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    LogUtil.e("反馈问题失败", e.toString());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(FeedbackActivity.this, "网络出错，请稍后再试", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (response.body().string().contains("success")) {
                                        // Toast and finish must run on the main thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(FeedbackActivity.this, "我们已经收到您的宝贵意见，谢谢", Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        });
                                    } else {
                                        LogUtil.e("反馈问题失败", response.code());
                                    }
                                }
                            });


                        } else {
                            Toast.makeText(FeedbackActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick leaves the slot as it was. Only the first
        // returned path is used.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<String> imageList = data.getStringArrayListExtra(EXTRA_RESULT);
            File file = new File(imageList.get(0));
            // RGB_565 uses two bytes per pixel, half of ARGB_8888, and drops alpha, which keeps
            // four previews light.
            Picasso.with(this)
                    .load(file)
                    .config(Bitmap.Config.RGB_565)
                    .into(mImageAdd1);
            // Storing the path marks the slot filled for the next send.
            resultArray[0] = imageList.get(0);
            imageDel1.setVisibility(View.VISIBLE);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            ArrayList<String> imageList = data.getStringArrayListExtra(EXTRA_RESULT);
            File file = new File(imageList.get(0));
            Picasso.with(this)
                    .load(file)
                    .config(Bitmap.Config.RGB_565)
                    .into(mImageAdd2);
            resultArray[1] = imageList.get(0);
            imageDel2.setVisibility(View.VISIBLE);
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            ArrayList<String> imageList = data.getStringArrayListExtra(EXTRA_RESULT);
            File file = new File(imageList.get(0));
            Picasso.with(this)
                    .load(file)
                    .config(Bitmap.Config.RGB_565)
                    .into(mImageAdd3);
            resultArray[2] = imageList.get(0);
            imageDel3.setVisibility(View.VISIBLE);
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            ArrayList<String> imageList = data.getStringArrayListExtra(EXTRA_RESULT);
            File file = new File(imageList.get(0));
            Picasso.with(this)
                    .load(file)
                    .config(Bitmap.Config.RGB_565)
                    .into(mImageAdd4);
            resultArray[3] = imageList.get(0);
            imageDel4.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
