package com.galtatix.yidaobus.ui.fragment.base;

import android.support.v4.app.Fragment;

/**
 * 所有 Fragment 的根基类。所用的 support-v4 (r7) 还没有嵌套 Fragment，onActivityResult
 * 直接回到发起请求的 Fragment，这里没有需要转发的结果，保持为普通的 support Fragment。
 */
public class FixedOnActivityResultBugFragment extends Fragment {

}
