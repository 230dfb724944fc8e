package com.mivorio.dev497520.app454834;

/**
 * Opens dialog 2 with only the item's own title and description; every metadata field is emptied.
 */
final class ShowTrackInfoTask
        implements Runnable
{

    ShowTrackInfoTask(Radio90487 radio90487, AudioItem audioitem)
    {
        radio = radio90487;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio90487.access$4800(radio);
        Radio90487.access$5200(radio);
        // Fields are reset here so values from an earlier track never show.
        radio.infoTitle = item.getTitle();
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoDetails = "";
        radio.infoExtra = "";
        radio.infoDescription = item.getDescription();
        Radio90487.access$4400(radio);
        radio.trackInfoShowing = true;
        radio.showDialog(2);
    }

    private final Radio90487 radio;
    private final AudioItem item;
}
