/*
 * Declares no members, so all of its behaviour is inherited from BaseActivity.
 */
package com.mivario.clash;

import unnamed.BaseActivity;

public final class MainActivity extends BaseActivity {}
