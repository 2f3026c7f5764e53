/*
 * Builds an emoji panel: the expression list is split into pages, each page becomes a six-column
 * GridView, and the pages go into a ViewPager with a circle indicator. onCreate only finds the
 * views; the panel itself is built in onResume, and only when no pager adapter exists yet, so it
 * is built once per activity instance. initGridView reads the spacing dimensions, fixes how many
 * expressions fit on a page, then asks initGridViewData for the split lists and wraps each
 * non-empty one in a grid with its own adapter. Every page ends in a delete entry made as an
 * Expression with id -1.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.FaceGridViewAdapter;
import com.galtatix.yidaobus.adapter.FacePagerAdapter;
import com.galtatix.yidaobus.model.Expression;
import com.galtatix.yidaobus.model.Expressions;
import com.galtatix.yidaobus.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TestFaceActivity extends Activity {
    private ViewPager pager;
    private CirclePageIndicator indicator;

    private List<Expression> expressionList;
    private List<GridView> mGridViews;

    public static Intent newIntent() {
        return new Intent(BusApplication.getInstance(), TestFaceActivity.class);
    }

    /**
     * Set in initGridView before initGridViewData reads it; a page holds this many expressions
     * plus the delete entry.
     */
    private int pageExpressionCount;

    // grid padding
    private int face_gv_padding_lr; // grid view 左右边距
    private int face_gv_padding_bt; // grid view 上下边距
    private int face_gv_spacing;
    private int face_columns = 6; // grid view 列数
    private int face_rows = 4; // grid view 行数
    private EditText et_content;
    private ImageView iv_face;
    private RelativeLayout rl_face;

    private FacePagerAdapter mFacePagerAdapter;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_face_main);
        mActivity = this;
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again after every pause, so the null check keeps the pages from being
        // rebuilt.
        if (mFacePagerAdapter == null) {
            init();
        }
    }

    private void initUI() {
        et_content = (EditText) findViewById(R.id.et_content);
        iv_face = (ImageView) findViewById(R.id.iv_face);
        rl_face = (RelativeLayout) findViewById(R.id.rl_face);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
    }

    private void init() {
        mFacePagerAdapter = new FacePagerAdapter();
        pager.setAdapter(mFacePagerAdapter);
        indicator.setViewPager(pager);

        initGridView();
    }

    private void initGridView() {
        face_gv_padding_lr = (int) getResources().getDimension(
                R.dimen.face_gv_padding_lr);
        face_gv_padding_bt = (int) getResources().getDimension(
                R.dimen.face_gv_padding_bt);
        face_gv_spacing = (int) getResources().getDimension(
                R.dimen.face_gv_spacing);

        // With 6 columns and 4 rows this is 23, so the delete entry fills the twenty-fourth cell.
        pageExpressionCount = face_columns * face_rows - 1; // 此处因为加了个删除按钮，所以-1

        List<List<Expression>> gridViewDatas = initGridViewData();
        int size = gridViewDatas.size();
        mGridViews = new ArrayList<GridView>();
        for (int i = 0; i < size; i++) {
            List<Expression> expressions = gridViewDatas.get(i);
            // Lists from initGridViewData always hold at least one expression and the delete
            // entry, so each one yields a grid.
            if (expressions != null && expressions.size() > 0) {
                GridView gv = new GridView(this);

                gv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                gv.setNumColumns(face_columns);
                gv.setGravity(Gravity.CENTER);
                gv.setPadding(face_gv_padding_lr, face_gv_padding_bt,
                        face_gv_padding_lr, face_gv_padding_bt);
                gv.setHorizontalSpacing(face_gv_spacing);
                gv.setVerticalSpacing(face_gv_spacing);
                gv.setSelector(R.color.transparent);

                FaceGridViewAdapter faceGridViewAdapter = new FaceGridViewAdapter(
                        mActivity);
                gv.setAdapter(faceGridViewAdapter);
                faceGridViewAdapter.appendToList(expressions);
                mGridViews.add(gv);
            }
        }
        // With an empty expression list no grids are made and the pager adapter receives nothing.
        if (mGridViews != null && mGridViews.size() > 0) {
            mFacePagerAdapter.appendToList(mGridViews);
        }
    }

    private List<List<Expression>> initGridViewData() {
        expressionList = Expressions.getExpressionList();

        List<List<Expression>> lists = new ArrayList<List<Expression>>();
        List<Expression> list = null;
        for (int i = 0; i < expressionList.size(); i++) {
            // A new page starts at each multiple of pageExpressionCount, after the previous page
            // is closed with its delete entry; for 50 expressions this gives pages of 23, 23 and
            // 4, each followed by a delete entry.
            if (i % pageExpressionCount == 0) {
                if (list != null) {
                    list.add(new Expression(-1, "backSpace"));
                    lists.add(list);
                }
                list = new ArrayList<Expression>();
            }
            list.add(expressionList.get(i));

            // The last expression closes whichever page is open, so a partial final page still
            // gets its delete entry and is added.
            if (i >= expressionList.size() - 1) {
                list.add(new Expression(-1, "backSpace"));
                lists.add(list);
            }
        }

        return lists;
    }

}
