/*
 * Declares the injection entry points that the app's presenters, PreviewActivity and
 * UpDownLoadService use to receive their dependencies: each target passes itself to the inject
 * overload for its own type. DaggerAppComponent implements every overload, most of them by handing
 * the shared ApiRepository to that type's members-injector. Java chooses the overload from the
 * argument's compile-time type, so a caller must hold the reference as its concrete class. Adding
 * a new receiver means adding an overload here and a body for it in DaggerAppComponent.
 */
package com.soldalin.tushuo.di;

import com.soldalin.tushuo.ui.module.FoundPresent;
import com.soldalin.tushuo.ui.module.Home.HomePresent;
import com.soldalin.tushuo.ui.module.Home.TemplateListPresent;
import com.soldalin.tushuo.ui.module.Home.TemplateTypePresent;
import com.soldalin.tushuo.ui.module.LaunchPresent;
import com.soldalin.tushuo.ui.module.MainPresent;
import com.soldalin.tushuo.ui.module.UploadImagesPresent;
import com.soldalin.tushuo.ui.module.UploadMusicPresent;
import com.soldalin.tushuo.ui.module.album.gallery.GalleryPickPresent;
import com.soldalin.tushuo.ui.module.login.CanvasPreviewPresent;
import com.soldalin.tushuo.ui.module.login.LoginPresent;
import com.soldalin.tushuo.ui.module.mine.FeedbackPresent;
import com.soldalin.tushuo.ui.module.mine.MessageSetPresent;
import com.soldalin.tushuo.ui.module.mine.MyTuShuoPresent;
import com.soldalin.tushuo.ui.module.mine.SettingPresent;
import com.soldalin.tushuo.ui.module.mine.TuShuoLatelyPresent;
import com.soldalin.tushuo.ui.module.mine.TuShuoSettingPresent;
import com.soldalin.tushuo.ui.module.mine.TushuoCoversPresent;
import com.soldalin.tushuo.ui.module.update.UpDownLoadService;
import com.soldalin.tushuo.ui.module.update.VersionPresent;
import com.soldalin.tushuo.ui.module.video.ExportPresent;
import com.soldalin.tushuo.ui.module.video.LocalVideoPlayPresent;
import com.soldalin.tushuo.ui.module.video.PreviewActivity;
import com.soldalin.tushuo.ui.module.video.PreviewPresent;
import com.soldalin.tushuo.ui.webgroup.WebFragmentPresent;
import com.soldalin.tushuo.ui.webgroup.WebPresent;

/**
 * Each overload takes the instance to fill and returns nothing, so injection changes the argument
 * in place. A type without its own overload cannot be passed, because there is no generic
 * inject(Object).
 */
public interface AppComponent {

    void inject(FoundPresent injector);

    void inject(HomePresent injector);

    void inject(TemplateListPresent injector);

    void inject(TemplateTypePresent injector);

    void inject(LaunchPresent injector);

    void inject(MainPresent injector);

    void inject(UploadImagesPresent injector);

    void inject(UploadMusicPresent injector);

    void inject(GalleryPickPresent injector);

    void inject(CanvasPreviewPresent injector);

    void inject(LoginPresent injector);

    void inject(FeedbackPresent injector);

    void inject(MessageSetPresent injector);

    void inject(MyTuShuoPresent injector);

    void inject(SettingPresent injector);

    void inject(TuShuoLatelyPresent injector);

    void inject(TuShuoSettingPresent injector);

    void inject(TushuoCoversPresent injector);

    void inject(UpDownLoadService injector);

    void inject(VersionPresent injector);

    void inject(ExportPresent injector);

    void inject(LocalVideoPlayPresent injector);

    void inject(PreviewActivity injector);

    void inject(PreviewPresent injector);

    void inject(WebFragmentPresent injector);

    void inject(WebPresent injector);
}
