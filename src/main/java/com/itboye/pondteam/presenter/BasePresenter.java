package com.itboye.pondteam.presenter;

import com.itboye.pondteam.utils.Const;
import com.itboye.pondteam.volley.ResultEntity;
import com.itboye.pondteam.volley.XRequest;

import java.util.Observable;
import java.util.Observer;

/** The presenters' common part: one observer, requests to the API address, results handed to it. */
public abstract class BasePresenter extends Observable {

    /** Address the requests go to; ComparePondFilterVersion switches it for older pond filters. */
    public String apiUrl = Const.API_URL;

    protected BasePresenter(Observer observer) {
        addObserver(observer);
    }

    protected void deliver(ResultEntity entity) {
        setChanged();
        notifyObservers(entity);
    }

    protected XRequest request(String method) {
        return new XRequest(apiUrl, method);
    }
}
