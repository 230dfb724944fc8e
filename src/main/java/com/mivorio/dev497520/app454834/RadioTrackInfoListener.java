package com.mivorio.dev497520.app454834;

/**
 * Fills the info fields for one item from the metadata lookup, then opens dialog 2.
 */
final class RadioTrackInfoListener
        implements ItemSelectionListener
{

    RadioTrackInfoListener(Radio90488 radio90488, AudioItem audioitem)
    {
        radio = radio90488;
        item = audioitem;
    }

    @Override
    public final void onItemSelected(TrackMetadata trackmetadata)
    {
        // Dialog 3 is removed first, so it never stays open under dialog 2.
        radio.removeDialog(3);
        Radio90488.access$4800(radio);
        radio.infoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and details set to empty
        // strings rather than null.
        if(trackmetadata != null)
        {
            radio.infoArtist = trackmetadata.getArtist();
            radio.infoAlbum = trackmetadata.getAlbum();
            radio.infoDetails = trackmetadata.getDetails();
        } else
        {
            radio.infoArtist = "";
            radio.infoAlbum = "";
            radio.infoDetails = "";
        }
        radio.infoExtra = "";
        radio.infoDescription = item.getDescription();
        Radio90488.access$4400(radio);
        // Set before showDialog(2); the dialog's cancel and click listeners clear it again.
        radio.trackInfoShowing = true;
        Radio90488.access$5200(radio);
        radio.showDialog(2);
    }

    private final Radio90488 radio;
    private final AudioItem item;
}
