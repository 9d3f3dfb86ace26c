/*
 * Shows a team's photos in a three-column grid, lets deletions be picked in an edit mode, and
 * uploads new photos. initData reads the team id and mode from the intent and calls
 * getTeamPhotoTask, whose reply fills mUrl and installs a new PhotoAdapter; the edit button is
 * shown only when the mode is "1". An upload walks the picked local paths one at a time through
 * UploadImg, sending each to OSS under "Temp/" and recording it in mUpImgPath. After the last one,
 * saveCompanyPhotoTask registers the "Team/" names with the server and copies each object from
 * "Temp/" to "Team/". A delete sends the ids flagged in mImgChoice through delTeamPhotoTask, and
 * each successful write ends in a TimerTask that calls initData again.
 */
package com.zendarix.yewuzhizhu.android.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.PhotoMenu;
import com.zendarix.yewuzhizhu.android.ui.photo.GalleryActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OSS;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import root.view.ImageView;

import task.HttpTask;
import task.TimerTask;

import util.MD5;
import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.RecyclerView;

// 团队相册 Activity
public class GroupPhotoActivity extends BaseActivity {

    @Override
    public String getBaseAction() {
        return "GroupPhotoActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_group_photo);
    }

    @Override
    public void onDestroy(String action) {

    }

    private View vBack;
    private RecyclerView rvPhoto;
    private TextView textvTopSubmit, textvUp, textvDelete;
    private LinearLayout llEdit;

    private PhotoMenu mPhotoMenu;

    /**
     * One map per album photo with keys "id", "imgName" and "url", rebuilt on every load and read
     * by the adapter, the gallery launch and the delete request.
     */
    private ArrayList<HashMap<String, String>> mUrl;
    /**
     * Photos uploaded in the current batch, each map holding the generated object "name" and the
     * local "path"; it is reset in getImgResult so saveCompanyPhotoTask sends only this batch.
     */
    private ArrayList<HashMap<String, String>> mUpImgPath;

    /**
     * mId is sent as "tid" in every request; mMode "1" makes the edit button visible after a load.
     */
    private String mId, mMode;
    /**
     * While true, taps on a cell toggle its selection instead of opening the gallery.
     */
    private boolean mEdit;
    /**
     * One flag per entry of mUrl, matching adapter positions; it is created only when edit mode is
     * entered, and only the adapter's edit branch and the delete flow read it.
     */
    private boolean[] mImgChoice;

    /**
     * Cap on the album size; an upload offers only the slots left under it.
     */
    private int mMaxSize;
    /**
     * m48dp is the height reserved for the bottom edit bar; m1_05dp is the grid padding of 1.5 dp.
     */
    private int m48dp, m1_05dp;

    @Override
    public void onClick(View v, String action) {
        if (v == vBack) {
            finish();
        } else if (v == textvTopSubmit) {// 选择模式
            // The button's label doubles as the mode state: "编辑" means the grid is in browse mode
            // and this tap enters edit mode.
            if (textvTopSubmit.getText().toString().equals("编辑")) {// 编辑模式
                mEdit = true;
                // A fresh array sized to the current list, so every photo starts unselected and no
                // flag survives from an earlier edit session.
                mImgChoice = new boolean[mUrl.size()];
                for (int i = 0; i < mImgChoice.length; i++)
                    mImgChoice[i] = false;
                textvTopSubmit.setText("取消");
                llEdit.setVisibility(View.VISIBLE);
                // The extra 48 dp at the bottom keeps the last grid row from sitting under the
                // edit bar that is now visible.
                rvPhoto.setPadding(m1_05dp, m1_05dp, m1_05dp, m48dp + m1_05dp);
                rvPhoto.getAdapter().notifyDataSetChanged();
            } else {// 取消选择模式
                mEdit = false;
                textvTopSubmit.setText("编辑");
                llEdit.setVisibility(View.GONE);
                rvPhoto.setPadding(m1_05dp, m1_05dp, m1_05dp, m1_05dp);
                rvPhoto.getAdapter().notifyDataSetChanged();
            }
        } else if (v == textvUp) {// 上传相片
            // Free slots left, e.g. a cap of 15 with 12 photos gives 3 cache paths, temp0 to
            // temp2; with 15 or more photos the toast is shown instead.
            int imgConut = mMaxSize - mUrl.size();
            if (imgConut > 0) {
                String[] path = new String[imgConut];
                for (int i = 0; i < path.length; i++)
                    path[i] = App.CacheUPDir.concat("/temp").concat("" + (i));
                // PhotoMenu gets one target cache file per free slot, so no more images than the
                // cap allows can be requested.
                mPhotoMenu.show(false, path);
                // 取消选择模式
                mEdit = false;
                textvTopSubmit.setText("编辑");
                llEdit.setVisibility(View.GONE);
                rvPhoto.setPadding(m1_05dp, m1_05dp, m1_05dp, m1_05dp);
                rvPhoto.getAdapter().notifyDataSetChanged();
            } else {
                Toast.show(App.getContext(), "最多只能添加" + (mMaxSize) + "张图片");
            }
        } else if (v == textvDelete) {
            // The delete only proceeds when at least one flag is set; otherwise a toast asks for a
            // selection.
            boolean delete = false;
            for (int i = 0, size = mUrl.size(); i < size; i++)
                if (mImgChoice[i])
                    delete = true;
            // Edit mode is left before the confirmation, but mImgChoice is kept so
            // delTeamPhotoTask can still read the selection; the adapter is not refreshed here,
            // and the dialog's cancel does that.
            if (delete) {
                initDeleteImg();
                // 取消选择模式
                mEdit = false;
                textvTopSubmit.setText("编辑");
                llEdit.setVisibility(View.GONE);
                rvPhoto.setPadding(m1_05dp, m1_05dp, m1_05dp, m1_05dp);
            } else {
                Toast.show(App.getContext(), getString(R.string.photo_02));
            }
        }
    }

    @Override
    public void initView() {
        mId = "0";
        mMode = "0";

        mEdit = false;

        mMaxSize = 15;

        m48dp = App.DensityUtil.dip2px(48);
        // 1.5 dp as dip2px(1) times 1.5; e.g. dip2px(1) = 3 gives 3 + 1.5 = 4.5, cast down to 4
        // px.
        m1_05dp = (int) (App.DensityUtil.dip2px(1) + App.DensityUtil.dip2px(1) * 0.5);

        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        rvPhoto = (RecyclerView) findViewById(R.id.rv_photo);
        rvPhoto.setLayoutManager(new GridLayoutManager(this, 3));
        // The Loading view's onLoad reruns initData, which is how a retry after showError reloads
        // the album.
        mLoading = new Loading(this) {
            @Override
            public void onLoad() {
                GroupPhotoActivity.this.initData();
            }
        };
        mLoading.setBlackMode();
        mLoading.setPadding(m48dp, 0);

        mPhotoMenu = new PhotoMenu(this);

        // Created with the label "编辑", which onClick uses as the edit-mode flag; it stays hidden
        // until a load completes.
        textvTopSubmit = (TextView) getTopSubmitView("编辑");
        textvTopSubmit.setOnClickListener(this);
        textvUp = (TextView) findViewById(R.id.textv_up);
        textvUp.setOnClickListener(this);
        textvDelete = (TextView) findViewById(R.id.textv_delete);
        textvDelete.setOnClickListener(this);
        llEdit = (LinearLayout) findViewById(R.id.ll_edit);
    }

    @Override
    public void initData() {
        // Called at the start of every load, including the reloads after an upload or delete.
        initPhotographResult(false, App.CacheUPDir.concat("/temp").concat("" + (0)));

        // The "Id" extra is required: getExtras() is dereferenced without a check.
        mId = getIntent().getExtras().getString("Id");
        setTopTitle("团队相册");
        if (getIntent().hasExtra("Mode"))
            mMode = getIntent().getExtras().getString("Mode");
        // Hidden while loading; getTeamPhotoTask shows it again only for mode "1".
        textvTopSubmit.setVisibility(View.GONE);
        mLoading.showLoad();
        getTeamPhotoTask();
    }

    @Override
    public void getImgResult(String[] path) {
        mLoading.showLock();

        // A new list per batch, so names from a previous upload are never sent again.
        mUpImgPath = new ArrayList<HashMap<String, String>>();
        UploadImg(0, path);
    }

    /**
     * Uploads one path per call: each OSS success appends its map on the UI thread and calls again
     * with index + 1, and index == path.length means every file is done, so the save request runs
     * if online. With 3 paths, calls 0, 1 and 2 upload and call 3 saves.
     */
    private void UploadImg(final int index, final String[] path) {
        // A retry from the error dialog arrives after the lock was hidden, so it is shown again.
        if (!mLoading.getLockState())
            mLoading.showLock();
        if (index == path.length) {
            new OnLineTask() {
                @Override
                public void onStart() {
                    mLoading.showLock();
                }

                @Override
                public void onLine() {
                    saveCompanyPhotoTask(index, path);
                }

                @Override
                public void onOffline() {
                    mLoading.hide();
                }

                @Override
                public void onError() {
                    mLoading.hide();
                }
            }.start(this);
        } else {
            final HashMap<String, String> map = new HashMap<String, String>();
            // The object name is an MD5 of "Group", the current millisecond time and a random
            // number from 0 to 999, so images in one batch get different names.
            map.put("name", MD5.get("Group" + System.currentTimeMillis() + (int) (Math.random() * 1000)));
            map.put("path", path[index]);
            // Files go under "Temp/" first; they are copied to "Team/" only after the server
            // accepts the list.
            new OSS().new Upload(map.get("path"), "Temp/".concat(map.get("name"))) {
                @Override
                public void onSuccess(String OSSPath) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Added only on success and on the UI thread, so mUpImgPath keeps the
                            // order of path and holds only files that reached OSS.
                            mUpImgPath.add(map);
                            UploadImg(index + 1, path);
                        }
                    });
                }

                @Override
                public void onError() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoading.hide();
                            // The retry dialog resumes at the failed index, keeping the maps of
                            // earlier successes already in mUpImgPath.
                            initUpImgError(index, path);
                            if (!App.NetworkUtil.isActiveNetwork())
                                Toast.show(App.getContext(), getString(R.string.network_error));
                        }
                    });
                }
            };
        }
    }

    /**
     * Shared retry dialog: the right button reruns UploadImg at the same index, and when index
     * equals path.length that repeats only the save request, without uploading again. Touching
     * outside does not close it.
     */
    private void initUpImgError(final int index, final String[] path) {
        mDialog.setTitle("图片");
        mDialog.setContent(getString(R.string.up_img_error_01));
        mDialog.setClickTitle("取消", "上传");
        mDialog.setTouchHide(false);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

            @Override
            public void onClickLeft() {
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                UploadImg(index, path);
                mDialog.hide();
            }
        });
        mDialog.show();
    }

    /**
     * On cancel the grid is redrawn, which drops the selection marks now that mEdit is false. On
     * confirm the delete runs if online; the dialog stays open until the success timer in
     * delTeamPhotoTask hides it.
     */
    private void initDeleteImg() {
        mDialog.setTitle("图片");
        mDialog.setContent("确定要删除图片？");
        mDialog.setClickTitle("取消", "删除");
        mDialog.setTouchHide(false);
        mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {

            @Override
            public void onClickLeft() {
                rvPhoto.getAdapter().notifyDataSetChanged();
                mDialog.hide();
            }

            @Override
            public void onClickRight() {
                new OnLineTask() {
                    @Override
                    public void onStart() {
                        mLoading.showLock();
                    }

                    @Override
                    public void onLine() {
                        delTeamPhotoTask();
                    }

                    @Override
                    public void onOffline() {
                        mLoading.hide();
                    }

                    @Override
                    public void onError() {
                        mLoading.hide();
                    }
                }.start(GroupPhotoActivity.this);
            }
        });
        mDialog.show();
    }

    /**
     * Posts {"tid": mId}; on code "200" each entry of "result" becomes a map in mUrl. Any other
     * code leaves mUrl empty, and a new adapter is still installed.
     */
    private void getTeamPhotoTask() {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object obj) {
                mLoading.hide();
                try {
                    mUrl = new ArrayList<HashMap<String, String>>();
                    // The reply is passed through unicode2string before parsing.
                    JSONObject JB = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("团队图片信息：".concat(JB.toString()));
                    // The code is compared as trimmed text, so a numeric 200 and the string "200"
                    // both match.
                    if (JB.get("code").toString().trim().equals("200")) {
                        for (int i = 0, size = JB.getJSONArray("result").length(); i < size; i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", JB.getJSONArray("result").getJSONObject(i).getString("tp_id"));
                            map.put("imgName", JB.getJSONArray("result").getJSONObject(i).getString("tp_imgs1"));
                            map.put("url", JB.getJSONArray("result").getJSONObject(i).getString("tp_imgs"));
                            mUrl.add(map);
                        }
                    }
                    // A new adapter on every load, so the grid reflects the freshly built mUrl.
                    rvPhoto.setAdapter(new PhotoAdapter());
                    if (mMode.equals("1"))
                        textvTopSubmit.setVisibility(View.VISIBLE);
                    else
                        textvTopSubmit.setVisibility(View.GONE);
                } catch (Exception e) {
                    // A parse failure shows the Loading error view, whose onLoad retries initData.
                    mLoading.showError();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int id) {
                mLoading.showError();
                GroupPhotoActivity.this.onError(id);
            }
        };
        JSONObject JB = new JSONObject();
        try {
            JB.put("tid", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.toString(API.GetTeamPhoto, App.parameterInfo(JB), null, "POST", "UTF-8", 0);
    }

    /**
     * Sends the comma-joined "Team/" names with the team id; on code "200" each object is copied
     * from "Temp/" to "Team/" and the album reloads. index and path are kept only so that a
     * failure can reopen the retry dialog.
     */
    private void saveCompanyPhotoTask(final int index, final String[] path) {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object obj) {
                mLoading.hide();
                try {
                    JSONObject JB = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("保存团队图片信息：".concat(JB.toString()));
                    if (JB.get("code").toString().trim().equals("200")) {
                        for (int i = 0, size = mUpImgPath.size(); i < size; i++) {
                            // A final local so the nested copy callbacks can capture this image's
                            // name.
                            final String imgName = mUpImgPath.get(i).get("name");
                            // Each copy is retried once on error. A second failure shows an error message.
                            new OSS().new Copy("Temp/" + imgName, "Team/" + imgName) {
                                @Override
                                public void onError() {
                                    new OSS().new Copy("Temp/" + imgName, "Team/" + imgName) {
                                        @Override
                                        public void onError() {
                                            GroupPhotoActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.show(App.getContext(), "图片保存失败");
                                                }
                                            });
                                        }
                                    };
                                }
                            };
                        }
                        // The reload is started here without waiting for the copies above to
                        // report back.
                        new TimerTask(300, 1) {
                            @Override
                            public void onTime() {
                                GroupPhotoActivity.this.initData();
                            }
                        };
                    } else {
                        // A rejected save reopens the retry dialog; since index equals
                        // path.length, a retry repeats only this request.
                        initUpImgError(index, path);
                        Toast.show(App.getContext(), JB.get("msg").toString());
                    }
                } catch (Exception e) {
                    initUpImgError(index, path);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int id) {
                mLoading.hide();
                initUpImgError(index, path);
                GroupPhotoActivity.this.onError(id);
            }
        };
        JSONObject JB = new JSONObject();
        try {
            StringBuffer sbImg = new StringBuffer();
            // E.g. names a and b build "Team/a,Team/b,"; the subSequence below drops the trailing
            // comma.
            for (int i = 0, size = mUpImgPath.size(); i < size; i++)
                sbImg.append("Team/" + mUpImgPath.get(i).get("name") + ",");
            JB.put("pics", sbImg.toString().subSequence(0, sbImg.length() - 1));
            JB.put("tid", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.toString(API.SaveTeamPhoto, App.parameterInfo(JB), null, "POST", "UTF-8", 0);
    }

    /**
     * Sends the ids of the flagged photos with type "1" and the team id; on code "200" a TimerTask
     * hides the lock and the confirmation dialog and reloads the album.
     */
    private void delTeamPhotoTask() {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onSucceed(Object obj) {
                mLoading.hide();
                try {
                    JSONObject JB = new JSONObject(StringUtil.unicode2string((String) obj));
                    App.log("删除团队图片信息：".concat(JB.toString()));
                    if (JB.get("code").toString().trim().equals("200")) {
                        new TimerTask(300, 1) {
                            @Override
                            public void onTime() {
                                mLoading.hide();
                                mDialog.hide();
                                GroupPhotoActivity.this.initData();
                            }
                        };
                    } else {
                        mLoading.hide();
                        Toast.show(App.getContext(), JB.get("msg").toString());
                    }
                } catch (Exception e) {
                    mLoading.hide();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int id) {
                mLoading.hide();
                GroupPhotoActivity.this.onError(id);
            }
        };
        JSONObject JB = new JSONObject();
        try {
            StringBuffer sbId = new StringBuffer();
            // mImgChoice was sized from mUrl when edit mode began, and mUrl is replaced only by a
            // reload, so the indexes line up.
            for (int i = 0, size = mUrl.size(); i < size; i++) {
                if (mImgChoice[i])
                    sbId.append(mUrl.get(i).get("id") + ",");
            }
            // E.g. flags set on rows with ids 7 and 9 give "7,9".
            JB.put("id", sbId.toString().subSequence(0, sbId.length() - 1));
            JB.put("type", "1");
            JB.put("tid", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.toString(API.DelTeamPhoto, App.parameterInfo(JB), null, "POST", "UTF-8", 0);
    }

    /**
     * Reads mUrl, mEdit and mImgChoice directly from the activity, so a change to any of them
     * shows up after notifyDataSetChanged or a new adapter.
     */
    class PhotoAdapter extends RecyclerAdapter {
        @Override
        public int getItemCount(String action) {
            return mUrl.size();
        }

        @Override
        public int getItemViewType(int position, String action) {
            return 0;
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                String action) {
            View view = View.inflate(parent.getContext(), R.layout.item_photo, null);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position,
                String action) {
            if (holder instanceof ItemViewHolder) {
                final ImageView imgv = ((ItemViewHolder) holder).imgv;
                final android.widget.ImageView imgvChoice = ((ItemViewHolder) holder).imgvChoice;
                // A square cell a third of the grid width minus 3 dp, e.g. 1080 px wide at 3 px
                // per dp gives 360 - 9 = 351 px.
                final int size = rvPhoto.getWidth() / 3 - (App.DensityUtil.dip2px(3));
                imgv.setImageBitmap(null);
                imgv.getLayoutParams().width = size;
                imgv.getLayoutParams().height = size;
                imgv.setCacheDir(App.CacheDir);
                imgv.setCache(true);
                imgv.setCropCenter(true);
                imgv.setMaxWidthOrHeight(size);
                // The suffix built here is "@2o_0l_240w_80q", added to every photo URL before it
                // is loaded.
                imgv.setUrl(mUrl.get(position).get("url").concat("@2o_0l_" + 240 + "w_" + 80 + "q"));
                // Alpha and the check mark are reset first because holders are recycled and a cell
                // could still show another position's selection.
                imgv.animate().alpha(1f).setDuration(0).start();
                imgvChoice.setVisibility(View.GONE);
                // mImgChoice is read only in edit mode, the only state in which it has been
                // created.
                if (mEdit) {
                    if (mImgChoice[position]) {
                        imgv.animate().alpha(0.5f).setDuration(0).start();
                        imgvChoice.setVisibility(View.VISIBLE);
                    }
                }
                imgv.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
                    @Override
                    public void onDown(ImageView v) {

                    }

                    @Override
                    public void onClick(ImageView v) {
                        // Toggles the flag and updates this cell's views directly, without
                        // rebinding through the adapter.
                        if (mEdit) {
                            if (mImgChoice[position]) {
                                mImgChoice[position] = false;
                                imgv.animate().alpha(1f).setDuration(0).start();
                                imgvChoice.setVisibility(View.GONE);
                            } else {
                                mImgChoice[position] = true;
                                imgv.animate().alpha(0.5f).setDuration(0).start();
                                imgvChoice.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The gallery receives every URL in list order plus the tapped
                            // position under the key "Positio".
                            String[] Url = new String[mUrl.size()];
                            int i = 0;
                            for (HashMap<String, String> map : mUrl)
                                Url[i++] = map.get("url");
                            Intent intent = new Intent(App.getContext(), GalleryActivity.class);
                            intent.putExtra("Url", Url);
                            intent.putExtra("Positio", position);
                            startActivity(intent);
                        }
                    }
                });
                // Started last, after size, cache and crop settings are in place.
                imgv.download();
            }
        }

        /**
         * Looks up the photo view and the selection mark once per inflated cell.
         */
        public final class ItemViewHolder extends RecyclerViewHolder {
            public ImageView imgv;
            public android.widget.ImageView imgvChoice;

            public ItemViewHolder(View itemView) {
                super(itemView);
                imgv = (ImageView) itemView.findViewById(R.id.imgv);
                imgvChoice = (android.widget.ImageView) itemView.findViewById(R.id.imgv_choice);
            }
        }
    }

}
