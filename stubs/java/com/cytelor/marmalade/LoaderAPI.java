// Stand-in for the Marmalade engine's LoaderAPI (a host program, not rebuilt here).
package com.cytelor.marmalade;

public class LoaderAPI {
    public static LoaderActivity getActivity() {
        return LoaderActivity.m_Activity;
    }
}
