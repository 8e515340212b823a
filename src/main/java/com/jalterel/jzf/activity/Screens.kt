/*
 * Declares three empty activities that have no layout or behaviour of their own.
 */
package com.jalterel.jzf.activity

import android.app.Activity

// Plain stand-ins, not built yet, for the screens that RepairsActivity opens: empty, they give nothing back.
class MePlotHouseActivity : Activity()

class AddContactActivity : Activity()

class RepairsRecordActivity : Activity()
