/*
 * Builds the app's single network stack and gives its ApiRepository to screens and services on
 * request. Builder collects a required AppModule and a DataModule that it creates by default. The
 * private constructor runs initialize, which chains factory objects into memoizing providers. Each
 * inject overload then passes the shared repository into its target through that type's
 * members-injector. Nothing network-related is built during build(): the first
 * repositoryProvider.get() pulls the whole chain, from api service and Retrofit client down to
 * URL, cache directory, debug flag, converter factory and interceptor. Later calls reuse the
 * cached objects. Instances come only from builder().appModule(...).build().
 */
package com.soldalin.tushuo.di;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.network.ApiClient;
import com.soldalin.tushuo.network.RetrofitClient;
import com.soldalin.tushuo.network.RetrofitClient.ApiInterceptor;
import com.soldalin.tushuo.ui.listgroup.base.ListPresentInjector;
import com.soldalin.tushuo.ui.module.FoundPresent;
import com.soldalin.tushuo.ui.module.Home.HomePresent;
import com.soldalin.tushuo.ui.module.Home.HomePresentInjector;
import com.soldalin.tushuo.ui.module.Home.TemplateListPresent;
import com.soldalin.tushuo.ui.module.Home.TemplateTypePresent;
import com.soldalin.tushuo.ui.module.Home.TemplateTypePresentInjector;
import com.soldalin.tushuo.ui.module.LaunchPresent;
import com.soldalin.tushuo.ui.module.MainPresent;
import com.soldalin.tushuo.ui.module.UploadImagesPresent;
import com.soldalin.tushuo.ui.module.UploadMusicPresent;
import com.soldalin.tushuo.ui.module.UploadImagesPresentMembersInjector;
import com.soldalin.tushuo.ui.module.album.gallery.GalleryPickPresent;
import com.soldalin.tushuo.ui.module.album.gallery.GalleryPickPresentInjector;
import com.soldalin.tushuo.ui.module.UploadMusicPresentMembersInjector;
import com.soldalin.tushuo.ui.module.login.CanvasPreviewPresent;
import com.soldalin.tushuo.ui.module.login.CanvasPreviewPresentInjector;
import com.soldalin.tushuo.ui.module.login.LoginPresent;
import com.soldalin.tushuo.ui.module.login.LoginPresentInjector;
import com.soldalin.tushuo.ui.module.mine.FeedbackPresent;
import com.soldalin.tushuo.ui.module.mine.MessageSetPresent;
import com.soldalin.tushuo.ui.module.mine.MyTuShuoPresent;
import com.soldalin.tushuo.ui.module.mine.SettingPresent;
import com.soldalin.tushuo.ui.module.mine.TuShuoLatelyPresent;
import com.soldalin.tushuo.ui.module.mine.TuShuoSettingPresent;
import com.soldalin.tushuo.ui.module.mine.TushuoCoversPresent;
import com.soldalin.tushuo.ui.module.mine.SettingPresentInjector;
import com.soldalin.tushuo.ui.module.mine.TuShuoSettingPresentInjector;
import com.soldalin.tushuo.ui.module.mine.FeedbackPresentInjector;
import com.soldalin.tushuo.ui.module.mine.MessageSetPresentInjector;
import com.soldalin.tushuo.ui.module.update.UpDownLoadService;
import com.soldalin.tushuo.ui.module.update.VersionPresent;
import com.soldalin.tushuo.ui.module.update.UpDownLoadServiceMembersInjector;
import com.soldalin.tushuo.ui.module.video.ExportPresent;
import com.soldalin.tushuo.ui.module.video.ExportPresent_MembersInjector;
import com.soldalin.tushuo.ui.module.video.LocalVideoPlayPresent;
import com.soldalin.tushuo.ui.module.video.PreviewActivity;
import com.soldalin.tushuo.ui.module.video.PreviewPresent;
import com.soldalin.tushuo.ui.module.video.PreviewPresent_MembersInjector;
import com.soldalin.tushuo.ui.module.MainPresentMembersInjector;
import com.soldalin.tushuo.ui.webgroup.WebFragmentPresent;
import com.soldalin.tushuo.ui.webgroup.WebPresent;
import com.soldalin.tushuo.ui.webgroup.WebPresentInjector;

import java.io.File;

import javax.inject.Provider;

import retrofit2.Converter;

public final class DaggerAppComponent implements AppComponent {
  /**
   * initialize fills every provider field below once and wraps it in DoubleCheck, so within one
   * component each field yields a single cached object after its first get().
   */
  private Provider<String> baseUrlProvider;

  /**
   * Read only by fileProvider; the context comes from AppModule.getApplicationContext.
   */
  private Provider<Context> contextProvider;

  private Provider<File> fileProvider;

  private Provider<Boolean> debugProvider;

  private Provider<Converter.Factory> converterFactoryProvider;

  /**
   * Caches one ApiInterceptor per component, although DataModule.provideOkHttpConfig builds a new
   * one on each call; RetrofitClient receives that cached instance.
   */
  private Provider<ApiInterceptor> clientConfigProvider;

  private Provider<RetrofitClient> retrofitClientProvider;

  private Provider<ApiClient> apiServiceProvider;

  /**
   * End of the chain and the only provider the inject helpers read. Its first get() causes
   * apiService, retrofitClient and all their inputs to be built.
   */
  private Provider<ApiRepository> repositoryProvider;

  /**
   * Private, so Builder.build is the only way in, and the AppModule check in build always runs
   * before initialize.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fields are assigned in dependency order because each create call captures the current value of
   * an earlier provider field. For example, moving the fileProvider assignment above
   * contextProvider would give its factory null, and the first get() would fail with
   * NullPointerException.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck.provider makes get() run the wrapped factory once, using double-checked locking
    // for concurrent callers, and return that same object on every later call.
    this.baseUrlProvider = DoubleCheck.provider(BaseUrlFactory.create(builder.dataModule));
    this.contextProvider = DoubleCheck.provider(ProvideContextFactory.create(builder.appModule));
    // The context provider is read only when the cache directory is first requested, which happens
    // while the Retrofit client is being built.
    this.fileProvider = DoubleCheck.provider(ProvideCacheDirFactory.create(builder.dataModule, contextProvider));
    this.debugProvider = DoubleCheck.provider(ProvideDebugFactory.create(builder.dataModule));
    this.converterFactoryProvider =
        DoubleCheck.provider(ProvideConverterFactoryFactory.create(builder.dataModule));
    this.clientConfigProvider =
        DoubleCheck.provider(ProvideOkHttpConfigFactory.create(builder.dataModule));
    // On its first get(), this resolves all five inputs. For example, the base URL comes from the
    // tushuo.api.url system property or the module default, and the debug flag comes in false.
    this.retrofitClientProvider =
        DoubleCheck.provider(
            NetworkServiceFactory.create(
                builder.dataModule,
                baseUrlProvider,
                fileProvider,
                debugProvider,
                converterFactoryProvider,
                clientConfigProvider));
    // Depends on the cached client, so one Retrofit service object backs the single repository.
    this.apiServiceProvider =
        DoubleCheck.provider(ProvideApiServiceFactory.create(builder.dataModule, retrofitClientProvider));
    this.repositoryProvider =
        DoubleCheck.provider(RepositoryFactory.create(builder.dataModule, apiServiceProvider));
  }

  /**
   * Each overload forwards to a private helper for its type. The helper returns the instance it
   * was given, and the overload discards that value.
   */
  @Override
  public void inject(UpDownLoadService injector) {
    injectUpDownLoadService(injector);
  }

  @Override
  public void inject(WebPresent injector) {
    injectWebPresent(injector);
  }

  @Override
  public void inject(WebFragmentPresent injector) {}

  @Override
  public void inject(LoginPresent injector) {
    injectLoginPresent(injector);
  }

  @Override
  public void inject(LaunchPresent injector) {}

  @Override
  public void inject(MainPresent injector) {
    injectMainPresent(injector);
  }

  @Override
  public void inject(FoundPresent injector) {
    injectFoundPresent(injector);
  }

  @Override
  public void inject(HomePresent injector) {
    injectHomePresent(injector);
  }

  @Override
  public void inject(FeedbackPresent injector) {
    injectFeedbackPresent(injector);
  }

  @Override
  public void inject(SettingPresent injector) {
    injectSettingPresent(injector);
  }

  @Override
  public void inject(MessageSetPresent injector) {
    injectMessageSetPresent(injector);
  }

  @Override
  public void inject(MyTuShuoPresent injector) {
    injectMyTuShuoPresent(injector);
  }

  @Override
  public void inject(TuShuoLatelyPresent injector) {
    injectTuShuoLatelyPresent(injector);
  }

  @Override
  public void inject(TemplateTypePresent injector) {
    injectTemplateTypePresent(injector);
  }

  @Override
  public void inject(TemplateListPresent injector) {
    injectTemplateListPresent(injector);
  }

  @Override
  public void inject(GalleryPickPresent injector) {
    injectGalleryPickPresent(injector);
  }

  @Override
  public void inject(TuShuoSettingPresent injector) {
    injectTuShuoSettingPresent(injector);
  }

  @Override
  public void inject(TushuoCoversPresent injector) {
    injectTushuoCoversPresent(injector);
  }

  @Override
  public void inject(UploadImagesPresent injector) {
    injectUploadImagesPresent(injector);
  }

  @Override
  public void inject(UploadMusicPresent injector) {
    injectUploadMusicPresent(injector);
  }

  @Override
  public void inject(PreviewPresent injector) {
    injectPreviewPresent(injector);
  }

  @Override
  public void inject(PreviewActivity injector) {}

  @Override
  public void inject(ExportPresent injector) {
    injectExportPresent(injector);
  }

  @Override
  public void inject(CanvasPreviewPresent injector) {
    injectCanvasPreviewPresent(injector);
  }

  @Override
  public void inject(LocalVideoPlayPresent injector) {}

  @Override
  public void inject(VersionPresent injector) {
    injectVersionPresent(injector);
  }

  /**
   * Every injector below asks repositoryProvider.get() for the repository at injection time and
   * hands it to that type's generated members-injector.
   */
  private UpDownLoadService injectUpDownLoadService(UpDownLoadService instance) {
    // Runs on the caller's thread. The first injection in a component pays for building the whole
    // network chain, and later injections get the same cached repository.
    UpDownLoadServiceMembersInjector.injectApiService(instance, repositoryProvider.get());
    return instance;
  }

  private WebPresent injectWebPresent(WebPresent instance) {
    WebPresentInjector.injectApi(instance, repositoryProvider.get());
    return instance;
  }

  private LoginPresent injectLoginPresent(LoginPresent instance) {
    LoginPresentInjector.injectApiService(instance, repositoryProvider.get());
    return instance;
  }

  private MainPresent injectMainPresent(MainPresent instance) {
    MainPresentMembersInjector.injectApiService(instance, repositoryProvider.get());
    return instance;
  }

  private FoundPresent injectFoundPresent(FoundPresent instance) {
    // FoundPresent, MyTuShuoPresent, TuShuoLatelyPresent, TemplateListPresent and
    // TushuoCoversPresent all go through the same ListPresentInjector.injectModel, unlike the
    // other targets, which each use an injector of their own.
    ListPresentInjector.injectModel(instance, repositoryProvider.get());
    return instance;
  }

  private HomePresent injectHomePresent(HomePresent instance) {
    HomePresentInjector.injectApiService(instance, repositoryProvider.get());
    return instance;
  }

  private FeedbackPresent injectFeedbackPresent(FeedbackPresent instance) {
    FeedbackPresentInjector.injectApi(instance, repositoryProvider.get());
    return instance;
  }

  private SettingPresent injectSettingPresent(SettingPresent instance) {
    SettingPresentInjector.injectApi(instance, repositoryProvider.get());
    return instance;
  }

  private MessageSetPresent injectMessageSetPresent(MessageSetPresent instance) {
    MessageSetPresentInjector.injectApi(instance, repositoryProvider.get());
    return instance;
  }

  private MyTuShuoPresent injectMyTuShuoPresent(MyTuShuoPresent instance) {
    ListPresentInjector.injectModel(instance, repositoryProvider.get());
    return instance;
  }

  private TuShuoLatelyPresent injectTuShuoLatelyPresent(TuShuoLatelyPresent instance) {
    ListPresentInjector.injectModel(instance, repositoryProvider.get());
    return instance;
  }

  private TemplateTypePresent injectTemplateTypePresent(TemplateTypePresent instance) {
    TemplateTypePresentInjector.injectApi(instance, repositoryProvider.get());
    return instance;
  }

  private TemplateListPresent injectTemplateListPresent(TemplateListPresent instance) {
    ListPresentInjector.injectModel(instance, repositoryProvider.get());
    return instance;
  }

  private GalleryPickPresent injectGalleryPickPresent(GalleryPickPresent instance) {
    GalleryPickPresentInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  private TuShuoSettingPresent injectTuShuoSettingPresent(TuShuoSettingPresent instance) {
    TuShuoSettingPresentInjector.injectApi(instance, repositoryProvider.get());
    return instance;
  }

  private TushuoCoversPresent injectTushuoCoversPresent(TushuoCoversPresent instance) {
    ListPresentInjector.injectModel(instance, repositoryProvider.get());
    return instance;
  }

  private UploadImagesPresent injectUploadImagesPresent(UploadImagesPresent instance) {
    UploadImagesPresentMembersInjector.injectApiService(instance, repositoryProvider.get());
    return instance;
  }

  private UploadMusicPresent injectUploadMusicPresent(UploadMusicPresent instance) {
    UploadMusicPresentMembersInjector.injectApiService(instance, repositoryProvider.get());
    return instance;
  }

  private PreviewPresent injectPreviewPresent(PreviewPresent instance) {
    PreviewPresent_MembersInjector.injectMDataManager(instance, repositoryProvider.get());
    return instance;
  }

  private ExportPresent injectExportPresent(ExportPresent instance) {
    ExportPresent_MembersInjector.injectMDataManager(instance, repositoryProvider.get());
    return instance;
  }

  private CanvasPreviewPresent injectCanvasPreviewPresent(CanvasPreviewPresent instance) {
    CanvasPreviewPresentInjector.injectApiService(instance, repositoryProvider.get());
    return instance;
  }

  private VersionPresent injectVersionPresent(VersionPresent instance) {
    // Named in full because this injector class is not imported.
    com.soldalin.tushuo.ui.module.update.VersionPresentMembersInjector.injectApiService(
        instance, repositoryProvider.get());
    return instance;
  }

  /**
   * Collects the modules for one component. There is no dataModule setter, so build always
   * supplies a default DataModule.
   */
  public static final class Builder {
    private DataModule dataModule;

    private AppModule appModule;

    private Builder() {}

    /**
     * Fails with IllegalStateException, whose message is AppModule's canonical name followed by "
     * must be set", when appModule was never called. Every other step of initialize depends on
     * nothing that could be missing.
     */
    public AppComponent build() {
      if (dataModule == null) {
        this.dataModule = new DataModule();
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Preconditions.checkNotNull rejects null here with NullPointerException, so the check in
     * build fires only when this setter was never called. Calling it twice keeps the last module.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
