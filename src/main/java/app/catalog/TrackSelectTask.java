package app.catalog;

import com.example.tvstream.PlayerActivity;

/** Applies the chosen audio or subtitle track to the player. */
public final class TrackSelectTask implements Runnable {
        /**
         * One task per menu entry, so each holds a single group and item.
         */
        public final PlayerActivity activity;
        public final int renderer;
        public final p.Z_2 group;
        public final int index;

        public TrackSelectTask(
                PlayerActivity activity,
                int renderer,
                p.Z_2 group,
                int index) {
            this.activity = activity;
            this.renderer = renderer;
            this.group = group;
            this.index = index;
        }

        /**
         * renderer receives the group's track type (1 audio, 3 text) from PlayerClickListener.
         * index is the item's position within the group.
         */
        @Override
        public final void run() {
            w.B_2 player = activity.player;
            L.j_2 current = (L.j_2) player.H();
            L.i builder = new L.i(current);
            builder.i(renderer, false);
            H0.X_2 override = H0.G_2.n(index);
            builder.e(new p.V_2(group.b, override));
            player.U(builder.a());
        }
    }
