/*
 * Backs the find-password screen. findPsw accepts the request only when the new password is
 * non-empty, showing a toast otherwise, and then computes the password's MD5 hash with
 * StringUtils.md5.
 */
package com.evvalio.lvying.presenter;

import android.text.TextUtils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.utils.StringUtils;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.FindPswActivity;

/**
 * @describe 找回密码
 */
public class FindPswPresenter extends BasePresenter{
    private FindPswActivity findPswActivity;
    private UsrModel model;

    public FindPswPresenter(FindPswActivity findPswActivity) {
        super(findPswActivity);
        this.findPswActivity = findPswActivity;
        model = new UsrModel(findPswActivity);
    }

    public void findPsw(String psw,String confirmPsw){
        if(!checkInput(psw)){
            return;
        }

        String md5Psw = StringUtils.md5(psw);

    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty.
     */
    public boolean checkInput(String psw){
        if(TextUtils.isEmpty(psw)){
            ToastUtils.show(R.string.psw_empty_tips);
            return false;
        }


        return true;
    }


}
