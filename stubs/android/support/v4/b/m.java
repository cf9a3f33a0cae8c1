// Stand-in for the support library's fragment (shrunk name m): the framework's fragment under the names the app calls.
package android.support.v4.b;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Built on the framework's DialogFragment so that its subclass l can show itself as a dialog;
 * added to a container, the framework keeps it a plain fragment.
 */
public class m extends DialogFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    public void a(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    public void d(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        e();
    }

    public void e() {
    }

    @Override
    public void onPause() {
        f();
        super.onPause();
    }

    public void f() {
    }

    @Override
    public void onDestroyView() {
        u();
        super.onDestroyView();
    }

    public void u() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        d();
    }

    public void d() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    public void a(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    public boolean a(MenuItem item) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        a(requestCode, permissions, grantResults);
    }

    public void a(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void a(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public Bundle i() {
        return getArguments();
    }

    public Activity j() {
        return getActivity();
    }

    public Resources k() {
        return getResources();
    }

    public r l() {
        return new r(getFragmentManager());
    }

    public void c(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public boolean n() {
        return isAdded();
    }

    public boolean o() {
        return isRemoving();
    }

    public boolean p() {
        return isResumed();
    }

    public View s() {
        return getView();
    }
}
