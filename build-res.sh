#!/bin/sh
# Run by Maven in generate-sources: unpacks the support library's .aar files, writes the OUI
# table from Debian's ieee-data as string arrays, makes R and the resources package with aapt,
# and tells Robolectric where they are.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/oui-res
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/oui-res/values \
	$T/generated-test-resources/robolectric/com/android/tools

RES="-S src/main/res -S $T/oui-res"
PACKAGES=""
for aar in $T/aars-all/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$T/aar/$name
	unzip -qo "$aar" -d "$dir"
	if [ -f "$T/aars/$name.aar" ]; then
		# compile scope: classes into the app, res and R for aapt
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
		done
		[ -d "$dir/res" ] && RES="$RES -S $dir/res"
		pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
		PACKAGES="$PACKAGES${PACKAGES:+:}$pkg"
	else
		unzip -qo "$dir/classes.jar" -d $T/test-classes
	fi
done

# MA-L rows of oui.csv, sorted by assignment in Java String order, aligned index for index.
perl -ne '
	next unless /^MA-L,([0-9A-F]{6}),("(?:[^"]|"")*"|[^,]*)/;
	my ($mac, $org) = ($1, $2);
	$org =~ s/^"(.*)"$/$1/; $org =~ s/""/"/g; $org =~ s/^\s+|\s+$//g;
	$org =~ s/\\/\\\\/g; $org =~ s/&/&amp;/g; $org =~ s/</&lt;/g; $org =~ s/>/&gt;/g;
	$org =~ s/([\x27"])/\\$1/g; $org =~ s/^([@?])/\\$1/;
	print "$mac\t$org\n";' /usr/share/ieee-data/oui.csv | LC_ALL=C sort -u -t "$(printf '\t')" -k1,1 > $T/oui.tsv
{
	echo '<?xml version="1.0" encoding="utf-8"?><resources>'
	echo '<string-array name="macaddress">'; cut -f1 $T/oui.tsv | sed 's|.*|<item>&</item>|'; echo '</string-array>'
	echo '<string-array name="maclookup" formatted="false">'; cut -f2 $T/oui.tsv | sed 's|.*|<item>&</item>|'; echo '</string-array>'
	echo '</resources>'
} > $T/oui-res/values/oui.xml

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I $FRAMEWORK \
	--extra-packages "$PACKAGES" -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/generated-test-resources/robolectric/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=com.milatra.wasteland
EOF
