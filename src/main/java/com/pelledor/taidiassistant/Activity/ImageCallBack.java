package com.pelledor.taidiassistant.Activity;

/**
 * Package-private callback that receives the path of one chosen image.
 */
interface ImageCallBack {
    void onSingleImageSelected(String path);
}
