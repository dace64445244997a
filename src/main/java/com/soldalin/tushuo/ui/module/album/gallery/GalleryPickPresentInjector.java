/*
 * Fills GalleryPickPresent's repository field from a Provider when dagger injects members; the
 * static injectRepository sets the field directly, without the provider.
 */
package com.soldalin.tushuo.ui.module.album.gallery;

import com.soldalin.tushuo.manager.ApiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GalleryPickPresentInjector implements MembersInjector<GalleryPickPresent> {
  private final Provider<ApiRepository> repositoryProvider;

  public GalleryPickPresentInjector(Provider<ApiRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(GalleryPickPresent instance) {
    injectRepository(instance, repositoryProvider.get());

  }

  public static void injectRepository(GalleryPickPresent instance, ApiRepository repository) {
    instance.repository = repository;
  }
}
