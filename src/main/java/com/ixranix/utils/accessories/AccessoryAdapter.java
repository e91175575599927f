package com.ixranix.utils.accessories;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Package-private adapter. Its only mutable state is the selectedItems reference; the category
 * arrays and the image options are fixed at construction.
 */
class AccessoryAdapter extends BaseAdapter {

    /**
     * Each category array holds R.drawable ids, and its order is the order of cells in the grid,
     * so position 0 is always the first entry. The sizes differ widely: this one has 5 entries,
     * noses, clothes and finger have 2 each, and hair has 64.
     */
    private final Integer[] whiskers = {R.drawable.a_w01, R.drawable.a_w02, R.drawable.a_w03, R.drawable.a_w04, R.drawable.a_w05};
    private final Integer[] noses = {R.drawable.a_nose01, R.drawable.a_nose02};
    private final Integer[] clothes = {R.drawable.a_clothes01, R.drawable.a_clothes02};
    private final Integer[] finger = {R.drawable.a_finger01, R.drawable.a_finger02};
    private final Integer[] ears = {R.drawable.a_ears01, R.drawable.a_ears02, R.drawable.a_ears03, R.drawable.a_ears04, R.drawable.a_ears05, R.drawable.a_ears06};
    private final Integer[] eyes = {R.drawable.a_eyes01, R.drawable.a_eyes02, R.drawable.a_eyes03, R.drawable.a_eyes04, R.drawable.a_eyes05, R.drawable.a_eyes06, R.drawable.a_eyes07, R.drawable.a_eyes08, R.drawable.a_eyes09, R.drawable.a_eyes10, R.drawable.a_eyes11, R.drawable.a_eyes12, R.drawable.a_eyes13, R.drawable.a_eyes14, R.drawable.a_eyes15, R.drawable.a_eyes16, R.drawable.a_eyes17, R.drawable.a_eyes18, R.drawable.a_eyes19, R.drawable.a_eyes20, R.drawable.a_eyes21, R.drawable.a_eyes22, R.drawable.a_eyes23, R.drawable.a_eyes24, R.drawable.a_eyes25, R.drawable.a_eyes26, R.drawable.a_eyes27};
    /**
     * Hair is the category the adapter shows before any setAccessoriesType call, and index 16
     * selects it again; 64 entries, so getCount returns 64 at first.
     */
    private final Integer[] hair = {R.drawable.a_hair01, R.drawable.a_hair02, R.drawable.a_hair03, R.drawable.a_hair04, R.drawable.a_hair05, R.drawable.a_hair06, R.drawable.a_hair07, R.drawable.a_hair08, R.drawable.a_hair09, R.drawable.a_hair10, R.drawable.a_hair11, R.drawable.a_hair12, R.drawable.a_hair13, R.drawable.a_hair14, R.drawable.a_hair15, R.drawable.a_hair16, R.drawable.a_hair17, R.drawable.a_hair18, R.drawable.a_hair19, R.drawable.a_hair20, R.drawable.a_hair21, R.drawable.a_hair22, R.drawable.a_hair23, R.drawable.a_hair24, R.drawable.a_hair25, R.drawable.a_hair26, R.drawable.a_hair27, R.drawable.a_hair28, R.drawable.a_hair29, R.drawable.a_hair30, R.drawable.a_hair31, R.drawable.a_hair32, R.drawable.a_hair33, R.drawable.a_hair34, R.drawable.a_hair35, R.drawable.a_hair36, R.drawable.a_hair37, R.drawable.a_hair38, R.drawable.a_hair39, R.drawable.a_hair40, R.drawable.a_hair41, R.drawable.a_hair42, R.drawable.a_hair43, R.drawable.a_hair44, R.drawable.a_hair45, R.drawable.a_hair46, R.drawable.a_hair47, R.drawable.a_hair48, R.drawable.a_hair49, R.drawable.a_hair50, R.drawable.a_hair51, R.drawable.a_hair52, R.drawable.a_hair53, R.drawable.a_hair54, R.drawable.a_hair55, R.drawable.a_hair56, R.drawable.a_hair57, R.drawable.a_hair58, R.drawable.a_hair59, R.drawable.a_hair60, R.drawable.a_hair61, R.drawable.a_hair62, R.drawable.a_hair63, R.drawable.a_hair64};
    private final Integer[] eyebrow = {R.drawable.a_e01, R.drawable.a_e02, R.drawable.a_e03, R.drawable.a_e04, R.drawable.a_e05, R.drawable.a_e06, R.drawable.a_e07, R.drawable.a_e08, R.drawable.a_e09, R.drawable.a_e10, R.drawable.a_e11, R.drawable.a_e12};
    private final Integer[] glasses = {R.drawable.a_glasses01, R.drawable.a_glasses02, R.drawable.a_glasses03, R.drawable.a_glasses04, R.drawable.a_glasses05, R.drawable.a_glasses06, R.drawable.a_glasses07, R.drawable.a_glasses08, R.drawable.a_glasses09, R.drawable.a_glasses10, R.drawable.a_glasses11, R.drawable.a_glasses12, R.drawable.a_glasses13, R.drawable.a_glasses14, R.drawable.a_glasses15, R.drawable.a_glasses16, R.drawable.a_glasses17, R.drawable.a_glasses18, R.drawable.a_glasses19, R.drawable.a_glasses20, R.drawable.a_glasses21, R.drawable.a_glasses22, R.drawable.a_glasses23, R.drawable.a_glasses24, R.drawable.a_glasses25, R.drawable.a_glasses26, R.drawable.a_glasses27, R.drawable.a_glasses28, R.drawable.a_glasses29, R.drawable.a_glasses30, R.drawable.a_glasses31, R.drawable.a_glasses32, R.drawable.a_glasses33, R.drawable.a_glasses34, R.drawable.a_glasses35, R.drawable.a_glasses36, R.drawable.a_glasses37, R.drawable.a_glasses38, R.drawable.a_glasses39, R.drawable.a_glasses40, R.drawable.a_glasses41, R.drawable.a_glasses42, R.drawable.a_glasses43, R.drawable.a_glasses44, R.drawable.a_glasses45, R.drawable.a_glasses46, R.drawable.a_glasses47, R.drawable.a_glasses48, R.drawable.a_glasses49, R.drawable.a_glasses50, R.drawable.a_glasses51};
    private final Integer[] rings = {R.drawable.a_ring01, R.drawable.a_ring02, R.drawable.a_ring03, R.drawable.a_ring04, R.drawable.a_ring05, R.drawable.a_ring06, R.drawable.a_ring07, R.drawable.a_ring08, R.drawable.a_ring09, R.drawable.a_ring10, R.drawable.a_ring11, R.drawable.a_ring12};
    private final Integer[] love = {R.drawable.a_love01, R.drawable.a_love02, R.drawable.a_love03, R.drawable.a_love04, R.drawable.a_love05, R.drawable.a_love06, R.drawable.a_love07, R.drawable.a_love08, R.drawable.a_love09, R.drawable.a_love10, R.drawable.a_love11, R.drawable.a_love12, R.drawable.a_love13, R.drawable.a_love14, R.drawable.a_love15, R.drawable.a_love16, R.drawable.a_love17, R.drawable.a_love18, R.drawable.a_love19, R.drawable.a_love20, R.drawable.a_love21, R.drawable.a_love22, R.drawable.a_love23, R.drawable.a_love24, R.drawable.a_love25, R.drawable.a_love26, R.drawable.a_love27};
    private final Integer[] loop = {R.drawable.a_loop01, R.drawable.a_loop02, R.drawable.a_loop03, R.drawable.a_loop04, R.drawable.a_loop05, R.drawable.a_loop06, R.drawable.a_loop07, R.drawable.a_loop08, R.drawable.a_loop09, R.drawable.a_loop10, R.drawable.a_loop11, R.drawable.a_loop12, R.drawable.a_loop13, R.drawable.a_loop14, R.drawable.a_loop15, R.drawable.a_loop16, R.drawable.a_loop17, R.drawable.a_loop18, R.drawable.a_loop19, R.drawable.a_loop20, R.drawable.a_loop21, R.drawable.a_loop22};
    private final Integer[] mouth = {R.drawable.a_mouth01, R.drawable.a_mouth02, R.drawable.a_mouth03, R.drawable.a_mouth04, R.drawable.a_mouth05, R.drawable.a_mouth06, R.drawable.a_mouth07, R.drawable.a_mouth08, R.drawable.a_mouth09, R.drawable.a_mouth10, R.drawable.a_mouth11, R.drawable.a_mouth12, R.drawable.a_mouth13, R.drawable.a_mouth14, R.drawable.a_mouth15, R.drawable.a_mouth16, R.drawable.a_mouth17, R.drawable.a_mouth18, R.drawable.a_mouth19, R.drawable.a_mouth20, R.drawable.a_mouth21, R.drawable.a_mouth22, R.drawable.a_mouth23, R.drawable.a_mouth24, R.drawable.a_mouth25, R.drawable.a_mouth26, R.drawable.a_mouth27, R.drawable.a_mouth28, R.drawable.a_mouth29, R.drawable.a_mouth30, R.drawable.a_mouth31, R.drawable.a_mouth32, R.drawable.a_mouth33, R.drawable.a_mouth34, R.drawable.a_mouth35, R.drawable.a_mouth36, R.drawable.a_mouth37, R.drawable.a_mouth38, R.drawable.a_mouth39, R.drawable.a_mouth40, R.drawable.a_mouth41, R.drawable.a_mouth42, R.drawable.a_mouth43, R.drawable.a_mouth44, R.drawable.a_mouth45, R.drawable.a_mouth46, R.drawable.a_mouth47};
    private final Integer[] hat = {R.drawable.a_hat01, R.drawable.a_hat02, R.drawable.a_hat03, R.drawable.a_hat04, R.drawable.a_hat05, R.drawable.a_hat06, R.drawable.a_hat07, R.drawable.a_hat08, R.drawable.a_hat09, R.drawable.a_hat10, R.drawable.a_hat11, R.drawable.a_hat12, R.drawable.a_hat13, R.drawable.a_hat14, R.drawable.a_hat15, R.drawable.a_hat16, R.drawable.a_hat17, R.drawable.a_hat18, R.drawable.a_hat19, R.drawable.a_hat20, R.drawable.a_hat21, R.drawable.a_hat22, R.drawable.a_hat23, R.drawable.a_hat24, R.drawable.a_hat25, R.drawable.a_hat26, R.drawable.a_hat27, R.drawable.a_hat28, R.drawable.a_hat29, R.drawable.a_hat30, R.drawable.a_hat31, R.drawable.a_hat32, R.drawable.a_hat33, R.drawable.a_hat34, R.drawable.a_hat35, R.drawable.a_hat36, R.drawable.a_hat37, R.drawable.a_hat38, R.drawable.a_hat39, R.drawable.a_hat40, R.drawable.a_hat41, R.drawable.a_hat42, R.drawable.a_hat43, R.drawable.a_hat44, R.drawable.a_hat45, R.drawable.a_hat46, R.drawable.a_hat47};
    private final Integer[] helmets = {R.drawable.a_helmet01, R.drawable.a_helmet02, R.drawable.a_helmet03, R.drawable.a_helmet04, R.drawable.a_helmet05, R.drawable.a_helmet06, R.drawable.a_helmet07, R.drawable.a_helmet08, R.drawable.a_helmet09, R.drawable.a_helmet10, R.drawable.a_helmet11, R.drawable.a_helmet12, R.drawable.a_helmet13, R.drawable.a_helmet14, R.drawable.a_helmet15, R.drawable.a_helmet16, R.drawable.a_helmet17, R.drawable.a_helmet18};
    private final Integer[] beards = {R.drawable.a_beard01, R.drawable.a_beard02, R.drawable.a_beard03, R.drawable.a_beard04, R.drawable.a_beard05, R.drawable.a_beard06, R.drawable.a_beard07, R.drawable.a_beard08, R.drawable.a_beard09, R.drawable.a_beard10, R.drawable.a_beard11, R.drawable.a_beard12, R.drawable.a_beard13, R.drawable.a_beard14, R.drawable.a_beard15, R.drawable.a_beard16, R.drawable.a_beard17, R.drawable.a_beard18, R.drawable.a_beard19, R.drawable.a_beard20, R.drawable.a_beard21, R.drawable.a_beard22, R.drawable.a_beard23, R.drawable.a_beard24, R.drawable.a_beard25, R.drawable.a_beard26, R.drawable.a_beard27, R.drawable.a_beard28, R.drawable.a_beard29, R.drawable.a_beard30, R.drawable.a_beard31, R.drawable.a_beard32, R.drawable.a_beard33, R.drawable.a_beard34, R.drawable.a_beard35, R.drawable.a_beard36, R.drawable.a_beard37, R.drawable.a_beard38, R.drawable.a_beard39, R.drawable.a_beard40, R.drawable.a_beard41, R.drawable.a_beard42, R.drawable.a_beard43, R.drawable.a_beard44, R.drawable.a_beard45};
    private final Integer[] tattoo = {R.drawable.a_tatoo01, R.drawable.a_tatoo02, R.drawable.a_tatoo03, R.drawable.a_tatoo04, R.drawable.a_tatoo05, R.drawable.a_tatoo06, R.drawable.a_tatoo07, R.drawable.a_tatoo08, R.drawable.a_tatoo09, R.drawable.a_tatoo10, R.drawable.a_tatoo11, R.drawable.a_tatoo12, R.drawable.a_tatoo13, R.drawable.a_tatoo14, R.drawable.a_tatoo15, R.drawable.a_tatoo16, R.drawable.a_tatoo17, R.drawable.a_tatoo18};
    private final Integer[] butterfly = {R.drawable.a_butterfly01, R.drawable.a_butterfly02, R.drawable.a_butterfly03, R.drawable.a_butterfly04, R.drawable.a_butterfly05, R.drawable.a_butterfly06, R.drawable.a_butterfly07, R.drawable.a_butterfly08, R.drawable.a_butterfly09, R.drawable.a_butterfly10, R.drawable.a_butterfly11, R.drawable.a_butterfly12, R.drawable.a_butterfly13, R.drawable.a_butterfly14, R.drawable.a_butterfly15, R.drawable.a_butterfly16, R.drawable.a_butterfly17, R.drawable.a_butterfly18, R.drawable.a_butterfly19, R.drawable.a_butterfly20, R.drawable.a_butterfly21, R.drawable.a_butterfly22, R.drawable.a_butterfly23, R.drawable.a_butterfly24, R.drawable.a_butterfly25, R.drawable.a_butterfly26, R.drawable.a_butterfly27, R.drawable.a_butterfly28, R.drawable.a_butterfly29, R.drawable.a_butterfly30, R.drawable.a_butterfly31, R.drawable.a_butterfly32, R.drawable.a_butterfly33, R.drawable.a_butterfly34, R.drawable.a_butterfly35, R.drawable.a_butterfly36, R.drawable.a_butterfly37, R.drawable.a_butterfly38, R.drawable.a_butterfly39, R.drawable.a_butterfly40, R.drawable.a_butterfly41, R.drawable.a_butterfly42, R.drawable.a_butterfly43, R.drawable.a_butterfly44, R.drawable.a_butterfly45, R.drawable.a_butterfly46, R.drawable.a_butterfly47, R.drawable.a_butterfly48, R.drawable.a_butterfly49};
    private final Integer[] balloon = {R.drawable.a_balloon01, R.drawable.a_balloon02, R.drawable.a_balloon03, R.drawable.a_balloon04, R.drawable.a_balloon05, R.drawable.a_balloon06, R.drawable.a_balloon07, R.drawable.a_balloon08, R.drawable.a_balloon09, R.drawable.a_balloon10, R.drawable.a_balloon11, R.drawable.a_balloon12, R.drawable.a_balloon13, R.drawable.a_balloon14, R.drawable.a_balloon15, R.drawable.a_balloon16, R.drawable.a_balloon17, R.drawable.a_balloon18, R.drawable.a_balloon19, R.drawable.a_balloon20, R.drawable.a_balloon21, R.drawable.a_balloon22, R.drawable.a_balloon23, R.drawable.a_balloon24, R.drawable.a_balloon25, R.drawable.a_balloon26, R.drawable.a_balloon27, R.drawable.a_balloon28, R.drawable.a_balloon29, R.drawable.a_balloon30, R.drawable.a_balloon31, R.drawable.a_balloon32, R.drawable.a_balloon33, R.drawable.a_balloon34, R.drawable.a_balloon35, R.drawable.a_balloon36, R.drawable.a_balloon37, R.drawable.a_balloon38};
    private final Integer[] flower = {R.drawable.a_flower01, R.drawable.a_flower02, R.drawable.a_flower03, R.drawable.a_flower04, R.drawable.a_flower05, R.drawable.a_flower06, R.drawable.a_flower07, R.drawable.a_flower08, R.drawable.a_flower09, R.drawable.a_flower10, R.drawable.a_flower11, R.drawable.a_flower12, R.drawable.a_flower13, R.drawable.a_flower14, R.drawable.a_flower15, R.drawable.a_flower16, R.drawable.a_flower17, R.drawable.a_flower18, R.drawable.a_flower19, R.drawable.a_flower20, R.drawable.a_flower21, R.drawable.a_flower22, R.drawable.a_flower23, R.drawable.a_flower24, R.drawable.a_flower25, R.drawable.a_flower26, R.drawable.a_flower27, R.drawable.a_flower28, R.drawable.a_flower29, R.drawable.a_flower30, R.drawable.a_flower31, R.drawable.a_flower32, R.drawable.a_flower33, R.drawable.a_flower34, R.drawable.a_flower35, R.drawable.a_flower36, R.drawable.a_flower37, R.drawable.a_flower38, R.drawable.a_flower39, R.drawable.a_flower40, R.drawable.a_flower41, R.drawable.a_flower42, R.drawable.a_flower43, R.drawable.a_flower44, R.drawable.a_flower45, R.drawable.a_flower46, R.drawable.a_flower47, R.drawable.a_flower48, R.drawable.a_flower49};
    private final Integer[] animal = {R.drawable.a_animal01, R.drawable.a_animal02, R.drawable.a_animal03, R.drawable.a_animal04, R.drawable.a_animal05, R.drawable.a_animal06, R.drawable.a_animal07, R.drawable.a_animal08, R.drawable.a_animal09, R.drawable.a_animal10, R.drawable.a_animal11, R.drawable.a_animal12, R.drawable.a_animal13, R.drawable.a_animal14, R.drawable.a_animal15, R.drawable.a_animal16, R.drawable.a_animal17, R.drawable.a_animal18, R.drawable.a_animal19, R.drawable.a_animal20};
    private final Integer[] star = {R.drawable.a_star01, R.drawable.a_star02, R.drawable.a_star03, R.drawable.a_star04, R.drawable.a_star05, R.drawable.a_star06, R.drawable.a_star07, R.drawable.a_star08, R.drawable.a_star09, R.drawable.a_star10};
    private final Integer[] heart = {R.drawable.a_heart01, R.drawable.a_heart02, R.drawable.a_heart03, R.drawable.a_heart04, R.drawable.a_heart05, R.drawable.a_heart06, R.drawable.a_heart07, R.drawable.a_heart08, R.drawable.a_heart09, R.drawable.a_heart10, R.drawable.a_heart11, R.drawable.a_heart12, R.drawable.a_heart13, R.drawable.a_heart14, R.drawable.a_heart15, R.drawable.a_heart16, R.drawable.a_heart17, R.drawable.a_heart18, R.drawable.a_heart19, R.drawable.a_heart20, R.drawable.a_heart21, R.drawable.a_heart22, R.drawable.a_heart23, R.drawable.a_heart24, R.drawable.a_heart25, R.drawable.a_heart26, R.drawable.a_heart27, R.drawable.a_heart28, R.drawable.a_heart29, R.drawable.a_heart30, R.drawable.a_heart31, R.drawable.a_heart32, R.drawable.a_heart33, R.drawable.a_heart34, R.drawable.a_heart35, R.drawable.a_heart36, R.drawable.a_heart37, R.drawable.a_heart38, R.drawable.a_heart39, R.drawable.a_heart40, R.drawable.a_heart41, R.drawable.a_heart42, R.drawable.a_heart43, R.drawable.a_heart44, R.drawable.a_heart45, R.drawable.a_heart46, R.drawable.a_heart47, R.drawable.a_heart48, R.drawable.a_heart49};
    private final Integer[] christmas = {R.drawable.a_christmas01, R.drawable.a_christmas02, R.drawable.a_christmas03, R.drawable.a_christmas04, R.drawable.a_christmas05, R.drawable.a_christmas06, R.drawable.a_christmas07, R.drawable.a_christmas08, R.drawable.a_christmas09, R.drawable.a_christmas10, R.drawable.a_christmas11, R.drawable.a_christmas12, R.drawable.a_christmas13, R.drawable.a_christmas14, R.drawable.a_christmas15, R.drawable.a_christmas16, R.drawable.a_christmas17, R.drawable.a_christmas18, R.drawable.a_christmas19, R.drawable.a_christmas20, R.drawable.a_christmas21, R.drawable.a_christmas22, R.drawable.a_christmas23, R.drawable.a_christmas24, R.drawable.a_christmas25, R.drawable.a_christmas26, R.drawable.a_christmas27};
    private final Integer[] candle = {R.drawable.a_candle01, R.drawable.a_candle02, R.drawable.a_candle03, R.drawable.a_candle04, R.drawable.a_candle05, R.drawable.a_candle06, R.drawable.a_candle07, R.drawable.a_candle08, R.drawable.a_candle09, R.drawable.a_candle10, R.drawable.a_candle11, R.drawable.a_candle12, R.drawable.a_candle13, R.drawable.a_candle14, R.drawable.a_candle15, R.drawable.a_candle16, R.drawable.a_candle17, R.drawable.a_candle18, R.drawable.a_candle19, R.drawable.a_candle20, R.drawable.a_candle21, R.drawable.a_candle22, R.drawable.a_candle23, R.drawable.a_candle24};
    private final Integer[] gift = {R.drawable.a_gift01, R.drawable.a_gift02, R.drawable.a_gift03, R.drawable.a_gift04, R.drawable.a_gift05, R.drawable.a_gift06, R.drawable.a_gift07, R.drawable.a_gift08, R.drawable.a_gift09, R.drawable.a_gift10, R.drawable.a_gift11, R.drawable.a_gift12, R.drawable.a_gift13, R.drawable.a_gift14, R.drawable.a_gift15, R.drawable.a_gift16, R.drawable.a_gift17, R.drawable.a_gift18, R.drawable.a_gift19, R.drawable.a_gift20, R.drawable.a_gift21, R.drawable.a_gift22, R.drawable.a_gift23, R.drawable.a_gift24, R.drawable.a_gift25, R.drawable.a_gift26, R.drawable.a_gift27, R.drawable.a_gift28, R.drawable.a_gift29, R.drawable.a_gift30, R.drawable.a_gift31, R.drawable.a_gift32, R.drawable.a_gift33, R.drawable.a_gift34};


    /**
     * Used only to turn a drawable id back into its resource entry name for logging in getItem.
     */
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Built once in the constructor and shared by every row's displayImage call.
     */
    private final DisplayImageOptions displayOptions;
    /**
     * Points at one of the arrays above rather than a copy, so count, items and views always agree
     * on one category; reassigned only by setAccessoriesType.
     */
    private Integer[] selectedItems;

    public AccessoryAdapter(Context context) {
        // Debug breadcrumb, so crash reports show when an adapter was created.
        Crashlytics.log(Log.DEBUG, "ImageAdapter", "ImageAdapter");

        this.context = context;

        // Must be set before the adapter is attached; otherwise getCount would dereference null.
        selectedItems = hair;

        inflater = LayoutInflater.from(this.context);

        // The loader shows ic_stub while decoding, ic_empty for an empty URI and ic_error on
        // failure. Images are not kept in the memory cache but are cached on disk. Images are
        // scaled to exactly fit the target view, with EXIF orientation applied. RGB_565 stores 2
        // bytes per pixel instead of the 4 of ARGB_8888, at the cost of alpha.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // Length of the current category, for example 64 for hair or 2 after
        // setAccessoriesType(13) picks noses; this bounds every position passed to the other
        // methods.
        return selectedItems.length;
    }

    @Override
    public Object getItem(int position) {
        // getResourceEntryName returns the bare name without package or type, such as a_hair01 for
        // position 0 of hair. A position outside 0 to getCount()-1 throws
        // ArrayIndexOutOfBoundsException before anything is logged.
        Crashlytics.log(Log.DEBUG, "ImageAdapter", "getItem: " + context.getResources().getResourceEntryName(selectedItems[position]));
        // Side effect on every call: an Answers event named Accessories with attribute Accessory
        // set to the entry name. Calling getItem just to peek at an id still records a pick.
        Answers.getInstance().logCustom(new CustomEvent("Accessories")
                .putCustomAttribute("Accessory", context.getResources().getResourceEntryName(selectedItems[position])));

        // The boxed drawable id; callers cast the Object back to Integer to use it as a resource
        // id.
        return selectedItems[position];
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so the id argument of item-click callbacks cannot tell
        // cells apart; use the position or getItem instead.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when the AdapterView has no recycled view to offer; passing
        // parent with false gives the row the grid's layout params without attaching it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_accessory, parent, false);
            holder = new ViewHolder();
            // Only checked when assertions are enabled; inflate does not return null for a valid
            // layout.
            assert convertView != null;
            holder.imageView = convertView.findViewById(R.id.image);
            holder.progressBar = convertView.findViewById(R.id.progress);
            // Storing the holder in the tag lets recycled rows skip findViewById on later calls.
            convertView.setTag(holder);
        } else {
            // The cast holds because every row this adapter hands out was built in the branch
            // above with a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }

        // The listeners below capture holder. With a recycled row, the same holder serves
        // whichever image was most recently requested for it.
        ImageLoader.getInstance().displayImage("drawable://" + selectedItems[position], holder.imageView, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // A recycled row's bar may still show the previous image's value, so it is reset
                // before being shown.
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Hidden on failure too; the ic_error placeholder from displayOptions then stands
                // in for the image.
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Hiding the bar on completion leaves only the decoded image visible in the cell.
                holder.progressBar.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // The float multiply avoids integer division, which would give 0 until the image
                // is done. Example: current 512 and total 2048 give 100.0*512/2048 = 25.0, so
                // progress is 25. If total is 0, the result is Infinity or NaN, which Math.round
                // turns into Integer.MAX_VALUE or 0.
                holder.progressBar.setProgress(Math.round(100.0f * current / total));
            }
        });

        // Returns the same view it filled, recycled or new, so the AdapterView can reuse it later.
        return convertView;
    }

    // Switches the grid to the accessory category with the given index; unknown indices keep the current one.
    public void setAccessoriesType(int index) {
        // Logs every category switch, including ones whose index matches no case.
        Crashlytics.log(Log.DEBUG, "ImageAdapter", "setAccessoriesType");
        // The index is a fixed code per category. It follows neither the declaration order nor the
        // alphabet, so changing a case changes which category every caller's index selects. Only
        // the reference is swapped: no observers are notified here, so the grid keeps its old
        // cells until something asks it to redraw.
        switch (index) {
            case 0:
                // Index 0 selects eyebrow's 12 entries; the other cases follow the same pattern,
                // one array per case, with each of the 26 arrays used exactly once.
                selectedItems = eyebrow;
                break;
            case 1:
                selectedItems = whiskers;
                break;
            case 2:
                selectedItems = rings;
                break;
            case 3:
                selectedItems = animal;
                break;
            case 4:
                selectedItems = beards;
                break;
            case 5:
                selectedItems = mouth;
                break;
            case 6:
                selectedItems = helmets;
                break;
            case 7:
                selectedItems = heart;
                break;
            case 8:
                selectedItems = star;
                break;
            case 9:
                selectedItems = flower;
                break;
            case 10:
                selectedItems = glasses;
                break;
            case 11:
                selectedItems = loop;
                break;
            case 12:
                selectedItems = love;
                break;
            case 13:
                selectedItems = noses;
                break;
            case 14:
                selectedItems = eyes;
                break;
            case 15:
                selectedItems = ears;
                break;
            case 16:
                // Index 16 restores the constructor's default category.
                selectedItems = hair;
                break;
            case 17:
                selectedItems = clothes;
                break;
            case 18:
                selectedItems = hat;
                break;
            case 19:
                selectedItems = tattoo;
                break;
            case 20:
                selectedItems = balloon;
                break;
            case 21:
                selectedItems = butterfly;
                break;
            case 22:
                selectedItems = candle;
                break;
            case 23:
                selectedItems = christmas;
                break;
            case 24:
                selectedItems = gift;
                break;
            case 25:
                // Index 25 is the highest; finger has 2 entries.
                selectedItems = finger;
                break;
            // An index such as -1 or 26 leaves selectedItems untouched and raises no error, so the
            // grid keeps the previous category.
            default:
                break;
        }
    }

    /**
     * Static, so a holder keeps no reference to the adapter. One holder lives in each row's tag
     * and is captured by that row's image-loading listeners.
     */
    static class ViewHolder {
        /**
         * The target the image loader draws into; findViewById on R.id.image fills it once per
         * inflated row.
         */
        ImageView imageView;
        /**
         * Shown at 0 when loading starts, advanced as a percentage, and hidden on completion or
         * failure.
         */
        ProgressBar progressBar;
    }
}
