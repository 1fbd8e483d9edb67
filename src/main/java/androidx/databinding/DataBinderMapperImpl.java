package androidx.databinding;

/**
 * The registry that DataBindingUtil looks up at run time; the data-binding compiler would write
 * it. It hands every lookup on to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.talvotra.callkitrtc.DataBinderMapperImpl());
    }
}
