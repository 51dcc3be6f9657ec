/*
 * Declares no members, so all its behavior comes from BaseActivity.
 */
package com.minetra.multimager.activities;

public class SampleActivity extends BaseActivity {

}
