// Stand-in for the Marmalade engine's LoaderActivity (a host program, not rebuilt here): the Activity
// that hosts the engine. The extensions reach the running one through m_Activity.
package com.cytelor.marmalade;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity {
    public static LoaderActivity m_Activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Activity = this;
    }
}
