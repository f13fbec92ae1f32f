package com.selnotec.imageeditor.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Superclass of the app's plain screens.
 */
public class BaseActivity extends AppCompatActivity {
}
