package me.dm7.barcodescanner.core;

public final class R
{
  private R()
  {
  }

  public static final class layout
  {
    public static final int merge_camera_preview_view_finder = 2131427460;

    private layout()
    {
    }
  }

  public static final class id
  {
    public static final int camera_preview = 2131230826;
    public static final int view_finder_view = 2131231416;

    private id()
    {
    }
  }

  public static final class color
  {
    public static final int viewfinder_border = 2131034742;
    public static final int viewfinder_laser = 2131034743;
    public static final int viewfinder_mask = 2131034744;

    private color()
    {
    }
  }

  public static final class integer
  {
    public static final int viewfinder_border_length = 2131296303;
    public static final int viewfinder_border_width = 2131296304;

    private integer()
    {
    }
  }
}
