#!/bin/sh
# Run by the pom: unpacks the AndroidX and Material AARs into target/classes, then makes R and
# the resource table target/app.ap_ with Debian's aapt2.
set -e
mkdir -p target/aar target/flat target/classes
cd target
for a in androidx.appcompat:appcompat:1.3.1 androidx.appcompat:appcompat-resources:1.3.1 \
  com.google.android.material:material:1.4.0 androidx.core:core:1.5.0 \
  androidx.activity:activity:1.2.4 androidx.fragment:fragment:1.3.6 \
  androidx.lifecycle:lifecycle-runtime:2.3.1 androidx.lifecycle:lifecycle-viewmodel:2.3.1 \
  androidx.savedstate:savedstate:1.1.0 androidx.arch.core:core-runtime:2.1.0 \
  androidx.cardview:cardview:1.0.0 androidx.constraintlayout:constraintlayout:2.0.1 \
  androidx.coordinatorlayout:coordinatorlayout:1.1.0 androidx.transition:transition:1.2.0 \
  androidx.vectordrawable:vectordrawable:1.1.0 androidx.interpolator:interpolator:1.0.0 \
  androidx.test:monitor:1.8.0; do
  n=$(echo $a | cut -d: -f2)
  [ -d aar/$n ] && continue
  mvn -q dependency:copy -Dartifact=$a:aar -DoutputDirectory=aar -Dmdep.stripVersion
  unzip -qo aar/$n.aar -d aar/$n
  unzip -qo aar/$n/classes.jar -d classes
  [ ! -d aar/$n/res ] || aapt2 compile --dir aar/$n/res -o flat/$n.zip
done
aapt2 compile --dir ../src/main/res -o app.zip
aapt2 link --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  --manifest ../src/main/AndroidManifest.xml -o app.ap_ --java r \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:) \
  $(for f in flat/*.zip; do echo -R $f; done) -R app.zip
javac -nowarn -d classes $(find r -name R.java)
