/*
 * Launch target that the splash screens open; all its behaviour comes from BaseMainActivity.
 */
package com.c4l.webapp;

import com.c4l.connect4life.BaseMainActivity;

public class main extends BaseMainActivity {
}
