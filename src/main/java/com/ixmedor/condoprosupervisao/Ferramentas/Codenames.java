/*
 * Maps the running SDK level to a version name by using the level as an index into NOMES, so the
 * entries must stay in level order.
 */
package com.ixmedor.condoprosupervisao.Ferramentas;

import android.os.Build;

/**
 * The name of the device's Android version, sent on device registration as Android_<name>.
 */
public class Codenames {
    private static final String[] NOMES = {"", "Base", "Base11", "Cupcake", "Donut", "Eclair", "Eclair01", "EclairMR1",
            "Froyo", "Gingerbread", "GingerbreadMR1", "Honeycomb", "HoneycombMR1", "HoneycombMR2", "IceCreamSandwich",
            "IceCreamSandwichMR1", "JellyBean", "JellyBeanMR1", "JellyBeanMR2", "KitKat", "KitKatWatch", "Lollipop",
            "LollipopMR1", "Marshmallow", "Nougat", "NougatMR1", "Oreo", "OreoMR1", "Pie", "Q", "R", "S", "Sv2",
            "Tiramisu", "UpsideDownCake", "VanillaIceCream"};

    public static String getCodename() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK 34 gives "UpsideDownCake"; any level past the table, such as 36, gives "API36".
        return sdk < NOMES.length ? NOMES[sdk] : "API" + sdk;
    }
}
