/*
 * Serializable wrapper for a page of login history. It holds a total copied from the bean and a
 * list of HistoryLoginUserEntity built one for one, in order, from the bean's history entries.
 */
package com.melsavex.gamesdk.entities;

import com.melsavex.gamesdk.bean.GetHistoryLoginUserBean;
import com.melsavex.gamesdk.bean.HistoryLoginUserBean;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetHistoryLoginUserEntity  implements Serializable {
    private static final long serialVersionUID = 3719404029791884783L;
    private int total;
    private List<HistoryLoginUserEntity> historyLoginUser;

    public GetHistoryLoginUserEntity() {
    }

    public GetHistoryLoginUserEntity(GetHistoryLoginUserBean bean) {
        if (bean != null) {
            // total is copied as given and is never checked against the size of the list.
            total = bean.getTotal();
            if (!StringUtils.isEmpty(bean.getHistoryLoginUser())) {
                // The list is created only when the bean's list is non-empty, so an empty or
                // missing list leaves historyLoginUser null rather than empty.
                historyLoginUser = new ArrayList<>();
                for (HistoryLoginUserBean userBean : bean.getHistoryLoginUser()) {
                    HistoryLoginUserEntity entity = new HistoryLoginUserEntity(userBean);
                    historyLoginUser.add(entity);
                }
            }
        }
    }

    public List<HistoryLoginUserEntity> getHistoryLoginUser() {
        return historyLoginUser;
    }

    public void setHistoryLoginUser(List<HistoryLoginUserEntity> historyLoginUser) {
        this.historyLoginUser = historyLoginUser;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }


}
