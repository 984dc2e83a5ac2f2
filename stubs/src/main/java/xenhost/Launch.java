// Stand-in for Fabric Loader: the launcher. Boots Mixin with the mod's configs, then starts the session runner
// through the transforming class loader.
package xenhost;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launch {
    private Launch() {
    }

    public static void main(String[] args) throws Throwable {
        MixinBootstrap.init();
        // The side must be set before the configs are added, or their `client` lists are skipped.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                if (!mod.has("mixins")) continue;
                for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
            }
        }
        // Without DEFAULT nothing is applied.
        HostMixinService.phases.accept(MixinEnvironment.Phase.INIT);
        HostMixinService.phases.accept(MixinEnvironment.Phase.DEFAULT);

        GameClassLoader loader = new GameClassLoader(Launch.class.getClassLoader(),
                HostMixinService.transformerFactory.createTransformer());
        HostMixinService.loader = loader;
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName("xenhost.session.SessionRunner", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
