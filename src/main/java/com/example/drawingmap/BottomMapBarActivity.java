/*
 * An AppCompatActivity subclass that adds nothing to its base class.
 */
package com.example.drawingmap;

import androidx.appcompat.app.AppCompatActivity;

public class BottomMapBarActivity extends AppCompatActivity {
}
