/*
 * Receives the results of the background renewal fetches that RessortUseCase starts. Every
 * callback is empty, so lists and errors are dropped and the stored use case is never used.
 */
package de.fenrevia.funke_newsapp.data.app.repository.ressort;

import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

class RessortUseCaseObserver implements SingleObserver<List<Ressort>> {

    final RessortUseCase useCase;

    RessortUseCaseObserver(final RessortUseCase useCase){
        this.useCase = useCase;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(List<Ressort> ressorts) {
    }

    @Override
    public void onError(Throwable e) {
    }
}
