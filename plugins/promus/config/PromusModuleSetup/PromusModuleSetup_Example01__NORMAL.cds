<?xml version="1.0" encoding="UTF-8"?>
<moduleSetup>
  <module name="MedianSpikeFilterModule"/>
  <module name="DepthModulePromus"/>
  <module name="BeamSmootherModule"/>
  <module name="SchoolClusterModule"/>
</moduleSetup>
