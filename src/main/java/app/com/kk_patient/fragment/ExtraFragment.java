/*
 * Builds the chat panel's "more" grid, whose eight cells open web pages, chains of bottom-sheet
 * choosers, a quick-reply list, a phone call, the camera or an image picker. onViewCreated fills
 * menuItems, binds them to the grid adapter and installs one click handler that switches on the
 * cell position. Several branches pass a single Intent through BottomDialogs that keep adding
 * extras before the web activity is started. Quick replies are read from a local DAO table, and
 * they are created or deleted through HTTP posts that also update that table. Photo capture keeps
 * its target file in photoFile, which survives recreation through the saved state, and results
 * reach the host through ExtraCallback.
 */
package app.com.kk_patient.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import app.com.kk_patient.AppConfig;
import app.com.kk_patient.R;
import app.com.kk_patient.activity.ImageSelectActivity;
import app.com.kk_patient.activity.UrlWebExtraActivity;
import app.com.kk_patient.adapter.BaseRecyclerAdapter;
import app.com.kk_patient.adapter.ExtrasAdapter;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.util.ImageSaver;
import app.com.kk_patient.view.BottomDialog;
import app.com.kk_patient.view.ConfirmDialog;
import app.com.kk_patient.view.EditDialog;
import app.com.kk_patient.view.QuickReplyDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvonia.lqqq.smacklib.bean.QuickReplyBean;
import com.elvonia.lqqq.smacklib.bean.QuickReplyResponse;
import com.elvonia.lqqq.smacklib.dao.QuickReplyBeanDao;
import com.elvonia.chat.smacklib.storage.DbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面‘更多’界面
 *
 */
public class ExtraFragment extends Fragment {
    /**
     * Passed as "pid" to the questionnaire and recipe pages; read from the arguments in onCreate
     * and "" when the key is absent.
     */
    private String targetId;
    /**
     * Dialled by callPhone when the call cell is tapped; "" if not supplied.
     */
    private String patPhone;
    /**
     * Sent as the "relaId" extra on every advice and recipe Intent.
     */
    private String relaId;
    private RecyclerView recyclerView;
    private ExtrasAdapter adapter;
    /**
     * Cell labels in display order; each index must match its case in the click switch, so
     * reordering one means reordering the other.
     */
    private List<String> menuItems;
    /**
     * Null until setCallback is called; each use checks for null first.
     */
    private ExtraCallback callback;
    /**
     * File the camera app writes into; set in takePhoto and read in onActivityResult, so it is
     * null until a photo has been requested.
     */
    private File photoFile;

    /**
     * This is the only place the arguments bundle is set, and onCreate reads getArguments()
     * without a null check, so the fragment must be created here.
     */
    public static ExtraFragment newInstance(String targetId, String patPhone, String relaId) {
        ExtraFragment fragment = new ExtraFragment();
        Bundle bundle = new Bundle();
        bundle.putString("targetId", targetId);
        bundle.putString("patPhone", patPhone);
        bundle.putString("relaId", relaId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The "" defaults cover a bundle that lacks a key, not a missing bundle.
        targetId = bundle.getString("targetId", "");
        patPhone = bundle.getString("patPhone", "");
        relaId = bundle.getString("relaId","");
        // 相机打开期间界面可能被系统销毁重建，拍照文件随状态恢复
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first photo request, so on restore photoFile stays null.
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getPath());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_extra, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews hands menuItems to the adapter, and setItemClickListener needs
        // the adapter that initViews creates.
        initMenuItems();
        initViews(view);
        setItemClickListener();
    }

    private void initMenuItems() {
        menuItems = new ArrayList<>();
        menuItems.add("创建医嘱");
        menuItems.add("快速回复");
        menuItems.add("发送问卷");
        menuItems.add("拨打号码");
        menuItems.add("生成处方");
        menuItems.add("拍摄");
        menuItems.add("图片");
        menuItems.add("暂未开放");
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.extra_recycler);
        // Four columns, so the eight labels make two full rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapter = new ExtrasAdapter(getActivity(), menuItems);
        recyclerView.setAdapter(adapter);
    }

    private void setItemClickListener() {
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A fresh Intent is built on every tap, with a millisecond "time" query value that
                // gives each opened page a different URL. Only the branches that reach the web
                // activity use it, and each of them adds its own action and extras.
                final Intent intent = new Intent(getActivity(), UrlWebExtraActivity.class);
                intent.putExtra("param_url", "https://portal.clinic.example/?time=" + System.currentTimeMillis());
                intent.putExtra("param_mode", 2);
                switch (position) {
                    case 0:
                        //创建医嘱
                        showCreateAdviceDialog(intent);
                        break;
                    case 1:
                        //快速回复
                        showQuickReplyDialog();
                        break;
                    case 2:
                        //发送问卷
                        intent.setAction("questionnaireChoose");
                        intent.putExtra("key", "questionnaireChoose");
                        intent.putExtra("pid", targetId);
                        startActivity(intent);
                        break;
                    case 3:
                        //拨打号码
                        if (hasPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
                            callPhone(patPhone);
                        } else {
                            requestPermission(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 2);
                        }
                        break;
                    case 4:
                        //生成处方
                        showRecipeDialog(intent);
                        break;
                    case 5:
                        //拍摄
                        if (hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                            takePhoto();
                        } else {
                            // Also uses request code 2; as with the call cell, the tap must be
                            // repeated after permission is granted.
                            requestPermission(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
                        }
                        break;
                    case 6:
                        //图片
                        if (hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Intent imageIntent = new Intent(getActivity(), ImageSelectActivity.class);
                            // Started from the activity, not the fragment, so the result with code
                            // 1 goes to the activity's onActivityResult and never reaches the
                            // switch in this class.
                            getActivity().startActivityForResult(imageIntent, 1);
                        } else {
                            requestPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                        break;
                    case 7:
                        //暂未开放
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private List<QuickReplyBean> loadQuickReplies() {
        // Returns every row in the local table with no filter or ordering, so the dialog lists the
        // cached replies, not a fresh server list.
        return DbManager.getDaoSession().getQuickReplyBeanDao().queryBuilder().build().list();
    }

    /**
     * 显示快速回复弹窗
     */
    private void showQuickReplyDialog() {
        // The listeners set here put the dialog in selection mode; toggleEditMode swaps the right
        // button and the item listener to move between this mode and delete mode.
        final QuickReplyDialog dialog = new QuickReplyDialog.Builder(getActivity()).build();
        dialog.setLeftButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setCenterButton("快捷回复", null).setRightButton("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode(dialog);
            }
        }).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    callback.onReplySelected(dialog.getItem(position));
                }
                dialog.dismiss();
            }
        }).setFooterButton("添加快捷用语", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditDialog editDialog = new EditDialog.Builder(getActivity()).build();
                editDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editDialog.dismiss();
                    }
                });
                editDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = editDialog.getInputText();
                        // Blank input closes the edit dialog without any request.
                        if (!TextUtils.isEmpty(text)) {
                            createQuickReply(dialog, text);
                        }
                        editDialog.dismiss();
                    }
                });
                editDialog.show();
            }
        }).setItems(loadQuickReplies());
        dialog.show();
    }

    /**
     * 新增快捷用语
     *
     * @param dialog  弹窗
     * @param keyword 快捷用语内容
     */
    private void createQuickReply(final QuickReplyDialog dialog, String keyword) {
        // The new reply appears in the list and in the local table only after the server answers,
        // so the entry carries whatever id the server returned.
        JSONObject json = new JSONObject();
        try {
            json.put("value", keyword);
            HttpClient.getInstance().postJsonChecked("https://portal.clinic.example/baseapi/doctor/QuickReply/createQuickReply", json.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(final String response) {
                    // The callback is not guaranteed to be on the main thread, unlike
                    // onErrorOnMain, so the dialog is updated through a main-looper Handler.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Null fields are kept and HTML characters stay unescaped while the
                            // response is parsed into a QuickReplyResponse, whose data becomes the
                            // new bean.
                            Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
                            QuickReplyResponse qrr = gson.fromJson(response, QuickReplyResponse.class);
                            QuickReplyBean bean = qrr.getData();
                            dialog.addItem(bean);
                            // insertOrReplace overwrites any local row that has the same key
                            // instead of adding a duplicate.
                            DbManager.getDaoSession().getQuickReplyBeanDao().insertOrReplace(bean);
                        }
                    });
                }

                @Override
                public void onErrorOnMain(String code, String message) {
                    // Uses the dialog's context because the request may finish after other views
                    // have gone.
                    Toast.makeText(dialog.getContext(), "添加失败！", Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定id快捷回复
     *
     * @param id id
     */
    private void deleteQuickReply(String id) {
        // The local row is removed before the server request is sent, and it is not restored if
        // the request fails; the failure is only reported. Nothing is deleted locally when no row
        // has this id.
        QuickReplyBean reply = DbManager.getDaoSession().getQuickReplyBeanDao().queryBuilder().where(QuickReplyBeanDao.Properties.Id.eq(id)).build().unique();
        if (reply != null) {
            DbManager.getDaoSession().getQuickReplyBeanDao().delete(reply);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            HttpClient.getInstance().postJsonChecked("https://portal.clinic.example/baseapi/doctor/QuickReply/deleteQuickReply", json.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    //不作处理
                }

                @Override
                public void onErrorOnMain(String code, String message) {
                    // recyclerView supplies the context here, so this relies on the panel's view
                    // still existing when the error arrives.
                    Toast.makeText(recyclerView.getContext(), "删除失败！", Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 切换快捷回复列表的编辑/选择模式
     *
     * @param dialog 快捷回复弹窗
     */
    private void toggleEditMode(final QuickReplyDialog dialog) {
        // Index 0 is selection mode and 1 is delete mode; each call flips to the other and
        // installs matching listeners, so the right button keeps toggling back and forth.
        if (dialog.getSelectedIndex() == 0) {
            dialog.setSelectedIndex(1);
            // The new button's handler calls this method again, which then takes the else branch.
            dialog.setRightButton("完成", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleEditMode(dialog);
                }
            });
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    final ConfirmDialog confirm = new ConfirmDialog.Builder(getActivity()).build();
                    confirm.setTitleText("确认删除这条快捷回复？").setMessage(dialog.getItem(position).getReplyValue()).setConfirmListener(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The id is read before removeItem, because after removal the same
                            // position points at the next entry or none at all.
                            deleteQuickReply(dialog.getItem(position).getId());
                            dialog.removeItem(position);
                        }
                    });
                    confirm.show();
                }
            });
        } else {
            // Puts back the same selection behaviour that showQuickReplyDialog installed first.
            dialog.setSelectedIndex(0);
            dialog.setRightButton("编辑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleEditMode(dialog);
                }
            });
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (callback != null) {
                        callback.onReplySelected(dialog.getItem(position));
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 显示创建医嘱弹窗
     */
    private void showCreateAdviceDialog(final Intent intent) {
        // The positions of these two labels select the branches in the switch below.
        List<String> items = new ArrayList<>();
        items.add("创建长期医嘱");
        items.add("创建临时医嘱");
        final BottomDialog dialog = new BottomDialog.Builder(getActivity()).build();
        dialog.setTitleText("请选择创建类型").setItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        //长期医嘱
                        showLongAdviceDialog(intent);
                        break;
                    case 1:
                        //临时医嘱
                        showDuanAdviceDialog(intent);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        }).setFooter(getActivity().getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示创建长期医嘱弹窗
     */
    private void showLongAdviceDialog(final Intent intent) {
        // Names are listed in HashMap key iteration order, not the order of the put calls. Each
        // tap maps its label back to its number through the map, so a label and its "type" stay
        // paired whatever the order.
        final HashMap<String, Integer> types = new HashMap<>();
        final List<String> names = new ArrayList<>();
        types.put("一般医嘱", 1);
        types.put("用药医嘱", 2);
        types.put("中药医嘱", 5);
        types.put("检查医嘱", 3);
        types.put("观察医嘱", 4);
        for (String s : types.keySet()) {
            names.add(s);
        }
        final BottomDialog dialog = new BottomDialog.Builder(getActivity()).build();
        dialog.setItems(names, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-term advice uses the "newAdvice" action and key; temporary advice uses
                // "newduanadvice".
                intent.setAction("newAdvice");
                intent.putExtra("key", "newAdvice");
                intent.putExtra("name", names.get(position));
                intent.putExtra("type", types.get(names.get(position)));
                intent.putExtra("relaId", relaId);
                startActivity(intent);
                dialog.dismiss();
            }
        }).setFooter(getActivity().getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 显示创建临时医嘱弹窗
     */
    private void showDuanAdviceDialog(final Intent intent) {
        // Same as the long-term list but without the observation type 4, so this sheet shows four
        // labels.
        final HashMap<String, Integer> types = new HashMap<>();
        final List<String> names = new ArrayList<>();
        types.put("一般医嘱", 1);
        types.put("用药医嘱", 2);
        types.put("中药医嘱", 5);
        types.put("检查医嘱", 3);
        for (String s : types.keySet()) {
            names.add(s);
        }
        final BottomDialog dialog = new BottomDialog.Builder(getActivity()).build();
        dialog.setItems(names, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent.setAction("newduanadvice");
                intent.putExtra("key", "newduanadvice");
                intent.putExtra("name", names.get(position));
                intent.putExtra("type", types.get(names.get(position)));
                intent.putExtra("relaId", relaId);
                startActivity(intent);
                dialog.dismiss();
            }
        }).setFooter(getActivity().getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 显示生成处方弹窗
     */
    private void showRecipeDialog(final Intent intent) {
        List<String> items = new ArrayList<>();
        items.add("从长期医嘱中生成处方");
        items.add("从临时医嘱中生成处方");
        final BottomDialog dialog = new BottomDialog.Builder(getActivity()).build();
        dialog.setTitleText("请选择创建类型").setItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extras go on the Intent from the grid tap, which already carries the URL and
                // mode; showPrescriptionDialog adds "orderType" and then starts it.
                intent.setAction("newRecipe");
                intent.putExtra("key", "newRecipe");
                intent.putExtra("pid", targetId);
                intent.putExtra("relaId", relaId);
                switch (position) {
                    case 0:
                        //长期医嘱
                        intent.putExtra("type", 0);
                        showPrescriptionDialog(intent);
                        break;
                    case 1:
                        //临时医嘱
                        intent.putExtra("type", 1);
                        showPrescriptionDialog(intent);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        }).setFooter(getActivity().getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 选择处方类型，一般处方/中药处方
     *
     * @param intent
     */
    private void showPrescriptionDialog(final Intent intent) {
        List<String> items = new ArrayList<>();
        items.add("一般处方");
        items.add("中药处方");
        final BottomDialog dialog = new BottomDialog.Builder(getActivity()).build();
        dialog.setTitleText("请选择创建类型").setItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any other position still starts the activity, just without an "orderType" extra.
                switch (position) {
                    case 0:
                        //一般处方
                        intent.putExtra("orderType", 2);
                        break;
                    case 1:
                        //中药处方
                        intent.putExtra("orderType", 5);
                        break;
                    default:
                        break;
                }
                startActivity(intent);
                dialog.dismiss();
            }
        }).setFooter(getActivity().getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 拨打电话
     *
     * @param phone
     */
    private void callPhone(String phone) {
        // ACTION_CALL dials straight away instead of opening the dialer, which is why the
        // CALL_PHONE check comes first.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * 拍摄照片
     */
    private void takePhoto() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File path = new File(AppConfig.imageDir);
        // mkdirs also creates any missing parent folders of AppConfig.imageDir.
        if (!path.exists()) {
            path.mkdirs();
        }
        String fileName = generateFileName();
        // Kept in a field, and in the saved state, because the camera app writes into this file
        // and onActivityResult reads it back after the result arrives.
        photoFile = new File(path, fileName + ".jpg");
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider",
                    photoFile);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Started from the fragment, so the result comes back to this class's onActivityResult
        // with request code 2.
        startActivityForResult(intent, 2);
    }

    /**
     * 文件名：当前时间戳加8位随机数字或a-f字母
     */
    public String generateFileName() {
        // Example: the current millisecond count followed by eight characters such as 3a0f91c2.
        String str = "";
        str += System.currentTimeMillis();
        for (int i = 0; i < 8; i++) {
            char temp = 0;
            // Math.random() is below 1, so key is always 0 or 1, each half the time, and temp is
            // always set by one of the cases.
            int key = (int) (Math.random() * 2);
            switch (key) {
                case 0:
                    // The value lies in [48, 58), and the cast truncates it to one of '0'..'9';
                    // the next case gives 'a'..'f' the same way.
                    temp = (char) (Math.random() * 10 + '0');
                    break;
                case 1:
                    temp = (char) (Math.random() * 6 + 'a');
                    break;
            }
            str += temp;
        }
        return str;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // Success is judged by whether the file exists, not by resultCode. With no
                // callback set, the failure toast is shown even when the photo was written.
                if (photoFile.exists() && callback != null) {
                    callback.onPhotoTaken(photoFile);
                    // The photo is handed to the host first and then copied into the gallery under
                    // the same path and name.
                    ImageSaver.insertToGallery(getActivity(), photoFile.getPath(), photoFile.getName());
                    Toast.makeText(getActivity(), "拍照成功！", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "拍照失败！", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    protected boolean hasPermission(Activity activity, String permission) {
        boolean pass;
        // Before Android M, permissions are granted at install time, so the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pass = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            pass = true;
        }
        return pass;
    }

    protected void requestPermission(Activity activity, String[] permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Does nothing below Android M, which matches hasPermission returning true there.
            activity.requestPermissions(permission, requestCode);
        }
    }

    public void setCallback(ExtraCallback callback) {
        // Null is accepted; without a callback, reply taps only close the dialog and photo results
        // show the failure toast.
        this.callback = callback;
    }

    /**
     * 更多面板回调：拍照结果与快捷回复条目选择
     */
    public interface ExtraCallback {
        /**
         * Called only for request code 2, and only when the camera's output file exists.
         */
        void onPhotoTaken(File file);

        /**
         * Called from both selection-mode item listeners with the tapped dialog entry, just before
         * the dialog is dismissed.
         */
        void onReplySelected(QuickReplyBean reply);
    }
}
